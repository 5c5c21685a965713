// Stand-in for the map and location SDK (com.amap.api), a map renderer, a location device and an online search
// service that cannot be had here. Plain stand-in: the map draws nothing but keeps its camera and markers; a
// location request and a search are answered on the main thread with an error.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String query;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        public Query(String query, String category, String city) {
            this.query = query;
            this.category = category;
            this.city = city;
        }

        public void setPageSize(int pageSize) { this.pageSize = pageSize; }
        public void setPageNum(int pageNum) { this.pageNum = pageNum; }
        public int getPageSize() { return pageSize; }
        public int getPageNum() { return pageNum; }
        public String getQueryString() { return query; }
        public String getCity() { return city; }
    }

    /** The circle a search is kept to. */
    public static class SearchBound {
        private final com.amap.api.services.core.LatLonPoint center;
        private final int radius;
        private final boolean distanceSort;

        public SearchBound(com.amap.api.services.core.LatLonPoint center, int radius, boolean distanceSort) {
            this.center = center;
            this.radius = radius;
            this.distanceSort = distanceSort;
        }

        public com.amap.api.services.core.LatLonPoint getCenter() { return center; }
        public int getRange() { return radius; }
    }

    private SearchBound bound;

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) throws AMapException {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /** The search service cannot be reached: answered with its error code and no result. */
    public void searchPOIAsyn() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onPoiSearched(null, AMapException.CODE_AMAP_CLIENT_IO_EXCEPTION);
            }
        });
    }
}
