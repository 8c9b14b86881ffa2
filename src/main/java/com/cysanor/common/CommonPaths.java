/*
 * Fixed paths on external storage. All of them sit under a root named after CommonApp's reader
 * name, except u_cache, which uses the dot-prefixed reader directory suffix. The values are
 * computed once when the class loads, so it must not be touched before CommonApp.onCreate has
 * stored the context.
 */
package com.cysanor.common;

import android.os.Environment;

public class CommonPaths {

	public static final String ROOT_DIR = Environment
			.getExternalStorageDirectory()
			+ "/"
			+ ((CommonApp) CommonApp.getContext()).getReaderName();

	public static final String PLUGIN_DIR = ROOT_DIR + "/plugin";

	public static final String BOOK_DIR = ROOT_DIR + "/book";

	public static final String CHAPTER_CACHE_DIR = ROOT_DIR + "/chapter";

	public static final String LOCAL_TXT_DIR = ROOT_DIR + "/local_txt";

	public static final String ZIP_DIR = ROOT_DIR + "/zip";

	public static final String TEMP_DIR = ZIP_DIR + "/temp";
	public static final String LOCAL_DIR = ZIP_DIR + "/local";

	public static final String DB_DIR = ROOT_DIR + "/db/";

	public static final String COVER_DIR = ROOT_DIR + "/cover";

	public static final String IMAGES_DIR = ROOT_DIR + "/images";

	public static final String CRASH_DIR = ROOT_DIR + "/crash";

	public static final String DOWNLOAD_DIR = ROOT_DIR + "/download";

	public static final String SCOVER_DIR = ROOT_DIR + "/scover";

	public static final String IMAGE_CACHE_DIR = ROOT_DIR + "/imges";

	/**
	 * For reader name fooReader this root is the storage root plus /.fooReader, a separate folder
	 * from ROOT_DIR.
	 */
	public static final String SUFFIX_ROOT_DIR = Environment
			.getExternalStorageDirectory()
			+ "/"
			+ ((CommonApp) CommonApp.getContext()).getReaderDirSuffix();

	public static final String U_CACHE_DIR = SUFFIX_ROOT_DIR + "/u_cache";

	public static final String LOCAL_BOOK_DIR = ROOT_DIR + "/local_book";

    public static String sEncodedValue = "aGQxZWo2MkA6MTMxNDc2MjYxOToz";

}
