/*
 * Holds the status event codes sent from the native side to Air; the Air side listens for these
 * exact strings, so changing a value breaks the match.
 */
package com.weltaren.air;

public class ListenerEventNames {

	public final static String SPONSORED_BY_EVENT_NAME_ON_READY = "sponsoredByEventOnReady";
	public final static String SPONSORED_BY_EVENT_NAME_ON_ERROR = "sponsoredByEventOnError";
	
    // Constants  
    public static final String WELTAREN_POPUP_GET_READY = "weltarenPopupEventGetReady";  
    
    /**
     * Each result code has an error twin whose event level carries the error text.
     */
    public static final String  GET_POINTS_EVENT_ON_GET_POINTS = "getPointsEventOnGetPoints";
    public static final String	GET_POINTS_EVENT_ON_GET_POINTS_ERROR = "getPointsEventOnGetPointsError";

    public static final String	COUNT_EVENT_ON_OFFERS_COUNT = "countEventOnOffersCount";
    public static final String	COUNT_EVENT_ON_OFFERS_COUNT_ERROR = "countEventOnOffersCountError";
    public static final String	COUNT_EVENT_ON_POPUPS_COUNT = "countEventOnPopupsCount";
    public static final String	COUNT_EVENT_ON_POPUPS_COUNT_ERROR = "countEventOnPopupsCountError";
}
