/*
 * Integer codes for kinds of subscriptions and favorites, passed to favorite and queue calls such
 * as SubscriptionType.SEARCH from SearchItem and SearchPersonalCategoryItem.
 */
package com.cydarel.app.data;

public class SubscriptionType
{
    //Subscription type item.
    public static int CATEGORYVIDEO = 1;
    public static int CHANNEL = 2;
    public static int PROGRAM = 3;
    public static int CONTENT = 4;
    public static int SEARCH = 5;
    public static int ProgramQueue = 6;
    public static int CategoryAudio = 7;
    public static int CategoryRadio = 8;
    public static int CategoryLiveTV = 9;
    public static int ContentLikeProgram = 10;
    /**
     * Values in this class are all distinct; the codes 19 and 20 sit above the favorite codes 11
     * to 18 below.
     */
    public static int CategoryLiveOndemand = 19;
    public static int Category = 20;

    /**
     * Unlike the codes above, which are not final and could be reassigned at runtime, these are
     * compile-time constants and can serve as switch case labels.
     */
    public static final int FavoriteAudioPrograms = 11;
    public static final int FavoriteVideoPrograms = 12;
    public static final int FavoriteAudioQueuePrograms = 13;
    public static final int FavoriteVideoQueuePrograms = 14;    
    public static final int FavoriteRadioPrograms = 16;
    public static final int FavoriteLiveTVPrograms = 17;
    public static final int FavoriteLiveOndemandPrograms = 18;
}
