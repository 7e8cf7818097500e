package com.welbefen.free.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welbefen.free.R;
import com.welbefen.free.helpvideos.HelpVideosActivity;
import com.welbefen.free.rating.FiveStarsDialog;
import com.welbefen.free.rating.ReviewListener;
import com.welbefen.free.tts.SimpleMessageSpeaker;

/**
 * Helper class to assist on the about screen.
 * Basically, help on performing various actions like showing help videos,
 * sending suggestions, sharing and rating the app.
 */
public class AboutActionsHelper implements ReviewListener {

    /**
     * Ratings of this many stars or fewer count as not clearing the threshold in the rate dialog,
     * so 4 and 5 stars reach the spoken messages in onReview.
     */
    private static final int RATE_STARS_THRESHOLD = 4;

    private static final int RATE_FOUR_STARS = 4;
    private static final int RATE_FIVE_STARS = 5;

    private static final String MAIL_URI = "mailto:";
    private static final String TEXT_PLAIN_TYPE = "text/plain";

    /**
     * Stays null until initialize is called; every action method reads it, so initialize must come
     * first.
     */
    private Context context;

    /**
     * Must be called before any other method; the context is kept and used for resources, the
     * package manager and starting activities.
     */
    public void initialize(Context context){
        this.context = context;
    }

    /**
     * Invokes the share functionality to let the user share "Talk Me Calendar"
     * app with others via various media like FB, email etc.
     */

    public void shareApplication() {
        try{
            String message = context.getResources().getString(R.string.About_Share_Comment);

            Intent shareIntent = createShareIntent(message);
            // Starting an intent no app can handle throws, so the chooser is only shown when some
            // activity resolves it.
            if (shareIntent.resolveActivity(context.getPackageManager()) != null) {
                String title= context.getResources().getString(R.string.About_Share_App_Title);
                context.startActivity(Intent.createChooser(shareIntent, title));
            }
        } catch (Exception e){
            //do nothing if something goes folly. this is not a critical feature
        }
    }

    /**
     * Invokes the help functionality to let the user either get help or send us suggestions via email.
     */

    public void sendMailForHelpOrSuggestions() {
        try{
            String title= context.getResources().getString(R.string.About_Help_Mail_Message_Title);

            String emailAddress = context.getResources().getString(R.string.About_Help_Mail_Address);
            String emailMessage = context.getResources().getString(R.string.About_Help_Mail_Message_Body);

            Intent sendMailIntent = createMailIntent(emailAddress, title, emailMessage);

            // Without a mail app the ACTION_SENDTO intent has no target, and the call is skipped
            // instead of throwing.
            if (intentActionCanBeExecuted(sendMailIntent)) {
                context.startActivity(sendMailIntent);
            }
        } catch (Exception e){
            //do nothing if something goes folly. this is not a critical feature
        }
    }

    /**
     * Invokes the help videos functionality wherein the user can watch various videos for help.
     */
    public void showVideoHelpScreen() {
        try{
            // Explicit intent to an activity of this app, so no resolve check is needed before
            // starting it.
            Intent i = new Intent(context, HelpVideosActivity.class);
            context.startActivity(i);
        } catch (Exception e){
            //do nothing if something goes folly. this is not a critical feature
        }
    }

    /**
     * Invokes the "rate app" functionality which lets the user rate the app.
     * We are currently not allowing the user to rate via google play store.
     */

    public void rateApplication() {
        try{
            final FiveStarsDialog fiveStarsDialog = new FiveStarsDialog(context);
            fiveStarsDialog.setUpperBound(RATE_STARS_THRESHOLD);
            // No negative-review listener is set; low ratings are reported only through onReview.
            fiveStarsDialog.setNegativeReviewListener(null);
            fiveStarsDialog.setReviewListener(this);
            // With the play store disabled the dialog only reports the rating back through
            // onReview.
            fiveStarsDialog.setOpenGooglePlayStore(false);
            fiveStarsDialog.show();
        } catch (Exception e){
            //do nothing if something goes folly. this is not a critical feature
        }
    }

    /**
     * Overriding the default dialog listener for the rate dialog
     * The overridden function is needed because we are speaking it when the user rates the app.
     * @param rate number of stars given
     * @param thresholdCleared whether the rating cleared the upper bound
     */
    @Override
    public void onReview(int rate, boolean thresholdCleared) {
        //only if the threshold was not cleared, we will speak these messages
        if(thresholdCleared == false){
            // Stays null for any rate other than 4 or 5, and speakToUser then says nothing.
            String message = null;
            if(rate == RATE_FOUR_STARS){
                message = context.getResources().getString(R.string.About_Four_Stars_Message);
            }else if(rate == RATE_FIVE_STARS){
                message = context.getResources().getString(R.string.About_Five_Stars_Message);
            }
            speakToUser(message);
        }
    }

    /**
     * Helps to speak when the user presses on the "new features" buttons
     * @param viewId id of the pressed view
     */
    public void speakFunctionForResource(int viewId) {
        try{
            // An unknown view id leaves the message null, so nothing is spoken.
            String message = null;
            switch(viewId)
            {
                case R.id.about_widget_play_layout:
                    message = context.getResources().getString(R.string.Add_Me_Widget);
                    break;
                case R.id.about_widget_quick_event_layout:
                    message = context.getResources().getString(R.string.Add_Me_Widget_Quick_Date);
                    break;
                default:
                    //unknown parameters
                    break;
            }
            speakToUser(message);
        } catch (Exception e){
            //do nothing if something goes folly. this is not a critical feature
        }
    }

    private Intent createShareIntent(String message){
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // ACTION_SEND needs a MIME type to find matching share targets; plain text matches most
        // sharing apps.
        shareIntent.setType(TEXT_PLAIN_TYPE);
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        return shareIntent;
    }

    private Intent createMailIntent(String emailAddress, String title, String emailMessage){
        // ACTION_SENDTO with a bare "mailto:" URI limits the choice to mail apps; the recipient
        // goes in EXTRA_EMAIL.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse(MAIL_URI));
        // EXTRA_EMAIL takes an array of addresses, even for a single one.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { emailAddress});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailMessage);
        return emailIntent;
    }

    private boolean intentActionCanBeExecuted(Intent intent){
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * Helps to speak the message to the user
     * @param message text to speak, ignored when null
     */
    private void speakToUser(String message){
        if(message != null){
            // A new speaker is created for every message.
            SimpleMessageSpeaker tts = new SimpleMessageSpeaker();
            tts.SpeakMessage(context, message);
        }
    }
}
