/*
 * Reports whether a request with the same url, method, type, body and params was already seen,
 * remembering each new one; all keys are cleared once more than a day has passed since the last
 * clear.
 */
package com.pelronor;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class RequestDeduplicator {

    private final static long SECONDS_PER_DAY = 24 * 3600;

    private static final Set<List<Object>> recentKeys = new HashSet<>();
    protected static Date lastResetTime = new Date();

    static synchronized boolean isRepeated(@NonNull RequestInfo request) {

        Date now = new Date();
        long secondsSinceReset = (now.getTime() / 1000) - (lastResetTime.getTime() / 1000);

        // The window is fixed, not rolling: a key seen just before a reset is forgotten at once.
        if (secondsSinceReset > SECONDS_PER_DAY) {
            recentKeys.clear();
            lastResetTime = now;
        }

        // List equality compares element by element, so equal field values give a matching key.
        List<Object> requestKey = new ArrayList<>();
        requestKey.add(request.getUrl());
        requestKey.add(request.getMethod());
        requestKey.add(request.getType());
        requestKey.add(request.getBody());
        requestKey.add(request.getParams());

        boolean isRepeated = recentKeys.contains(requestKey);
        if (!isRepeated) {
            recentKeys.add(requestKey);
        }
        return isRepeated;
    }

}
