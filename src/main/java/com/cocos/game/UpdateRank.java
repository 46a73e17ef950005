/*
 * Uses the LeanCloud leaderboard API through RxJava Observers to submit the current user's score
 * to the "starRank" statistic and to fetch the top rankings. Each ranking fetched is sent to the
 * game through CocosBridge as a call to RankPop.addRank. Both methods return at once, and results
 * arrive only in the Observer callbacks. Failures are only printed to standard output.
 */
package com.cocos.game;

import cn.leancloud.LCLeaderboard;
import cn.leancloud.LCLeaderboardResult;
import cn.leancloud.LCRanking;
import cn.leancloud.LCStatisticResult;

import com.tapsdk.bootstrap.account.TDSUser;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateRank {
    public static void  submitResult( Double res){
        // 统计数据，key 为排行榜名称，value 为统计数值
        Map<String, Double> data = new HashMap<>();
        // The map key names the leaderboard statistic to update, and the value is the score.
        data.put("starRank",res);
        TDSUser currentUser =  TDSUser.currentUser();
        System.out.println(currentUser);
        LCLeaderboard.updateStatistic(currentUser,data).subscribe(new Observer<LCStatisticResult>() {

            // The Disposable is not kept, so this submission cannot be cancelled from here.
            @Override
            public void onSubscribe(Disposable d) {

            }

            /**
             * 当操作完成时会触发该回调，返回统计计算成功的信息
             *
             * @param statisticResult
             */
            @Override
            public void onNext(LCStatisticResult statisticResult) {
                // 更新统计数据成功
                System.out.println("提交成功");
            }

            /**
             * 所有的网络操作失败都会调用此回调, throwable 中会有对应的异常信息
             *
             * @param throwable
             */
            @Override
            public void onError(Throwable throwable) {
                // 更新统计数据失败
                System.out.println(throwable);
                // Nothing is reported back to the game when a submission fails.
                System.out.println("提交失败");
            }

            @Override
            public void onComplete() {

            }
        });
    }



    //获取排行榜
    public static void getRank(String rankName){
        List<String> selectUserKeys= new ArrayList<>();
        selectUserKeys.add("nickname");
        LCLeaderboard leaderboard =LCLeaderboard.createWithoutData("starRank");
         // Asks for ranks starting at position 0, up to 10 entries, and loads each user's nickname
         // field so it can go into the string sent to the game.
         leaderboard.getResults(0,10,selectUserKeys,null).subscribe(new Observer<LCLeaderboardResult>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                System.out.println(disposable);

            }

            @Override
            public void onNext(LCLeaderboardResult leaderboardResult) {
                System.out.println(leaderboardResult);
                List<LCRanking> result = leaderboardResult.getResults();
                System.out.println(result);
                if (result!=null){
                    // Each entry makes its own addRank call with "rank;nickname;value". So rank 1,
                    // nickname nick, value 35 gives one call with "1;nick;35".
                    for (LCRanking ranking: result) {
                        // Ranking.getUser() 是 LCObject 类型
                        // ranking.getRank(); // 排行
                        // ranking.getStatisticValue(); // 统计数值
                        // 使用 get 获取 nickname 字段
                        String res = ranking.getRank()+";"+ranking.getUser().get("nickname")+";"+ranking.getStatisticValue();
                        //rank str
                        CocosBridge.androidToCocos("RankPop","addRank",res);
                        System.out.println("提交成功"+res);
                    }

                }else {
                    // Runs only when the result list is null. An empty list sends nothing and logs
                    // nothing here.
                    System.out.println("长度为0");
                }

            }

            @Override
            public void onError(Throwable throwable) {
                // Errors are only printed, and the game gets no addRank calls.
                System.out.println(throwable);
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
