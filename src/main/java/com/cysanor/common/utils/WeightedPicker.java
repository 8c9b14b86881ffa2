/*
 * Picks a random index with probability proportional to its weight. It builds cumulative ratios
 * scaled to 0–1, inserts one uniform random number, sorts, and reads back where that number
 * landed.
 */
package com.cysanor.common.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WeightedPicker {
    /**
     * @param weights
     *            代表概率比例数组
     * @return 选中的下标，列表为空时返回-1
     */
    public static int pickWeightedIndex(List<Double> weights) {
        if (weights == null || weights.isEmpty()) {
            return -1;
        }

        int size = weights.size();

        Double sum = 0.0 ;
        for (Double weight : weights) {
            sum +=weight;
        }

        // 填充ratios 转换概率到 0-1之间的数值比例
        List<Double> ratios = new ArrayList<>(size);
        Double cumulativeSum = 0.0;
        for (Double weight : weights) {
            cumulativeSum += weight;
            ratios.add(cumulativeSum / sum); // [0,1]
        }

        // 在[0,1)内取随机数，排序后查找随机数应该在的位置
        double random = Math.random();
        ratios.add(random);
        Collections.sort(ratios);

        // The random value's index in the sorted list equals the number of cumulative ratios below
        // it, and that count is the pick. Weights [1, 3] give ratios [0.25, 1.0]; a random 0.6
        // sorts to [0.25, 0.6, 1.0] and returns 1.
        return ratios.indexOf(random);
    }

}
