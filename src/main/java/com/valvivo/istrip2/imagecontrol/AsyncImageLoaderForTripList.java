package com.valvivo.istrip2.imagecontrol;

/**
 * 行程列表等使用的异步图片加载，与AsyncImageLoader相同（共用其缓存和ImageCallback）
 */
public class AsyncImageLoaderForTripList extends AsyncImageLoader {
}
