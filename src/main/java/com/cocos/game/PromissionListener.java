/*
 * Callback contract for single-permission results, multi-permission results with the denied
 * subset, and the permissions to check again later.
 */
package com.cocos.game;

public interface PromissionListener {
    String[] getPromission();

    void obtionPromission(String promission, boolean has);

    void obtionPromission(String[] promission, boolean has, Object un_accept);
}
