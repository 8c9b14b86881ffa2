package com.ixneren.generalize;

/**
 * 推广编码
 */
public final class GeneralizeCodes {

  /**
   * 获取类型的默认推广编码
   */
  public static String getCode(int type){
    // Detail 0 is passed, so type 6 yields "6" here.
    return getCodeByType(type,0);
  }

  /**
   * 获取子编码
   */
  public static String getSubCode(int type,int cate){
    // Only type 6 with cate 0, 1 or 2 has a sub code; every other input yields an empty string.
    String code = "";
    switch(type){
      default:
        break;
      case 6 :
        if(cate == 0){
          code = "1";
        }else if(cate == 1){
          code = "2";
        }else if(cate == 2){
          code = "3";
        }
        break;
    }
    return code;
  }
  /**
   * 按类型获取推广编码
   */
  public static String getCodeByType(int type,int detail){
    // Unlisted types, including 12 and 13, give an empty string. Type 6 gives "6" only for
    // detail 0 to 2.
    String code = "";
    switch(type){
      case 0 :
        code = "5";
        break;
      case 12 :
        code = "";
        break;
      case 6 :
        if(detail == 0){
          code = "6";
        }else if(detail == 1){
           code = "6";
        }else if(detail == 2){
          code = "6";
        }
        break;
      case 4 :
        code = "8";
        break;
      case 9 :
        code = "7";
        break;
      case 13 :
        code = "";
        break;
      case 1 :
        code = "9";
        break;
      case 3 :
        code = "10";
        break;
      default :
        break;
    }

    return code;
  }




}
