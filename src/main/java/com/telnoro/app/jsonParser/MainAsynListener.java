package com.telnoro.app.jsonParser;

/**
 * Reports a request's typed response or error code, each with an int tag.
 */
public interface MainAsynListener<T> {
    public void onPostSuccess(T response, int tag, boolean isJSONArray);

    public void onPostError(int errorCode, int tag);

}
