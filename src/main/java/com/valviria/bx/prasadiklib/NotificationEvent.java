package com.valviria.bx.prasadiklib;

import java.io.Serializable;
import java.util.Date;

/**
 * Event data class for ToDo Calendar indication in events
 */

public class NotificationEvent implements Serializable {
    // These attributes are for internal purpose
    private String mNotificationCategoryName = "";  // e.g. "Appointments", "Birthdays", "Anniversaries".
    private String mNotificationSubCategoryName = ""; // e.g. "May14^All^Party Meeting"
    private String mNotificationFilePath = ""; // full path of actual json file.
    private String mNotificationEventName = "";  // e.g., "Anniversary"
    private Date mNotificationEventDate = null; // The date of the event, e.g. 28th Sep

    // these attrbutes for display
    private String mDisplayName = "";  // e.g., "Name - Anniversary"
    private String mIconName = "";

    //ToDo Event constructor
    public NotificationEvent(String categoryName, String actualName, String filePath, String eventName,
                             Date eventDate) {
        mNotificationCategoryName = categoryName;
        mNotificationSubCategoryName = actualName;
        mNotificationFilePath = filePath;
        mNotificationEventName = eventName;
        mNotificationEventDate = eventDate;

        splitName();
    }

    public Date getmNotificationEventDate() {
        return mNotificationEventDate;
    }
    public String getmNotificationFilePath() {
        return mNotificationFilePath;
    }
    public String getmIconName() {
        return mIconName;
    }
    public String getmDisplayName() {
        return mDisplayName;
    }

    /**
     * Names with "@" are read as "category@flag@icon@display". The display text is part 3. The
     * icon is part 2 + ".png" unless the flag is "t", in any case. With the example above, the
     * display is "May14^All^Red Vintage Congrats^6_Congratulations.dg.jpg" and there is no icon.
     * Fewer than four parts throws, so the whole name is shown without an icon.
     */
    private void splitName() {
        String receivedString = "";
        String receivedIconName = "";

        try {
            if (mNotificationSubCategoryName.contains("@")) {
                // Congratulations@t@congratulations@May14^All^Red Vintage Congrats^6_Congratulations.dg.jpg
                String[] myNameParts = mNotificationSubCategoryName.split("@");

                receivedString = myNameParts[3];

                if (!myNameParts[1].equalsIgnoreCase("t")) {
                    receivedIconName = myNameParts[2] + ".png";
                }
            } else {
                receivedString = mNotificationSubCategoryName;
            }

        } catch (Exception ex) {
            receivedString = mNotificationSubCategoryName;
        }

        // Gives "display - event", or just the display text when the event name is empty.
        if (mNotificationEventName.isEmpty()) {
            mDisplayName = receivedString;
        }
        else {
            mDisplayName = receivedString + " - " + mNotificationEventName;
        }
        mIconName = receivedIconName;
    }

}
