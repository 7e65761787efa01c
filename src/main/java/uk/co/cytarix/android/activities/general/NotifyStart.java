/*
 * Decides where a notification tap goes: to an empty placeholder activity by default, to Inbox
 * when Inbox.inboxFlag is false, and to Start when LoginScreen.appFlag is false. The Start check
 * runs last, so it overrides the Inbox choice, and the activity then finishes itself.
 */
package uk.co.cytarix.android.activities.general;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import uk.co.cytarix.android.activities.messages.Inbox;
import uk.co.cytarix.android.baseclasses.MiderelActivity;
import uk.co.cytarix.android.notification.EmptyNotificationActivity;

public class NotifyStart extends MiderelActivity {
    Intent i;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("flag",String.valueOf(Inbox.inboxFlag));
            i = new Intent(this, EmptyNotificationActivity.class);
            if(!Inbox.inboxFlag){
            i = new Intent(this, Inbox.class);
            }
            if(!LoginScreen.appFlag)
            {
            i = new Intent(this, Start.class);
            }
            startActivity(i);
            finish();
        }
    }
