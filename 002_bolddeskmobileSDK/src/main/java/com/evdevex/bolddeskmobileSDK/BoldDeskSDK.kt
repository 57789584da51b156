package com.evdevex.bolddeskmobileSDK

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import androidx.core.app.NotificationCompat
import kotlin.random.Random

// Members of BoldDeskSDK (bolddeskmobileSDK/src/main/java/.../BoldDeskSDK.kt) that need theme, fonts
// or the SDK activities, which are not yet in the build; they move into that object with them.
object BoldDeskSDK {

    /**
     * Every show method goes through here, so the extra key must match what MainActivity reads;
     * NEW_TASK lets a non-activity context, such as the application context, start the activity.
     */
    private fun getSdkActivityIntent(context: Context, startDestination: String): Intent {
        return Intent(context, MainActivity::class.java).apply {
            putExtra("com.evdevex.bolddeskmobileSDK.START_DESTINATION", startDestination)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    fun showKB(context: Context) {
        val intent = getSdkActivityIntent(context, "kb_categories")
        context.startActivity(intent)
    }

    fun showHomeDashboard(context: Context) {
        val intent = getSdkActivityIntent(context, "home")
        context.startActivity(intent)
    }

    fun showTickets(context: Context) {
        val intent = getSdkActivityIntent(context, "all_tickets")
        context.startActivity(intent)
    }

    fun showCreateTicket(context: Context) {
        // Smallest screen width does not change on rotation, so the choice is stable; for example,
        // a device whose shorter side is 600dp or more counts as a tablet and gets the dialog
        // launcher.
        val isTablet = context.resources.configuration.smallestScreenWidthDp >= 600

        if (isTablet) {
            val intent = Intent(context, SDKDialogLauncherActivity::class.java).apply {
                putExtra("com.evdevex.bolddeskmobileSDK.START_DESTINATION", "createTicketDialog")
                // NO_USER_ACTION keeps the calling activity from receiving its user-leaving
                // callback when the dialog opens.
                addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
            }
            context.startActivity(intent)
        } else {
            val intent = getSdkActivityIntent(context, "create_ticket")
            context.startActivity(intent)
        }
    }

    /**
     * Posts one notification per call with a random id, so separate messages normally do not
     * replace each other; any exception is caught and reported by toast and log instead of
     * reaching the caller.
     */
    fun handlePushNotifications(context: Context, messageData: Map<String, String>, icon: Int) {
        try {
            Toast.makeText(context, "handle Notification Called at $messageData", Toast.LENGTH_LONG)
                .show()
            // Extract values from messageData, with fallbacks to default values
            val title = messageData["body"] ?: "Sample Notification"
            val message = messageData["content"] ?: "Sample Body Content"
            val itemId = messageData["ticketID"] ?: "123"

            val notificationChannelID = context.getString(R.string.default_notification_channel_id)
            // This is null when the host package has no launcher activity; the back stack then
            // holds only the SDK screen.
            val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
                ?.apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }

            val composeDestination = "ticket_details/{$itemId}"
            val composeIntent =
                Intent(context, MainActivity::class.java).apply {
                    putExtra("com.evdevex.bolddeskmobileSDK.START_DESTINATION", composeDestination)
                }

            // The stack places the host app under MainActivity, so Back from the SDK screen
            // returns into the app; the random request code keeps pending intents from different
            // notifications apart.
            val pendingIntent: PendingIntent = TaskStackBuilder.create(context).run {
                launchIntent?.let { addNextIntent(it) }
                addNextIntent(composeIntent)

                val requestCode = Random.nextInt(100000)
                getPendingIntent(
                    requestCode, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
            }!!

            val notificationBuilder =
                NotificationCompat.Builder(context, notificationChannelID).setSmallIcon(icon)
                    .setContentTitle(title).setContentText(message)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT).setAutoCancel(true)
                    .setContentIntent(pendingIntent)

            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Re-creating a channel with an existing id leaves that channel in place, so this runs
            // on every message without duplicating channels.
            val channel = NotificationChannel(
                notificationChannelID, "SDK Default Channel", NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Default notification channel"
            }

            Toast.makeText(context, "Channel Created", Toast.LENGTH_LONG).show()
            notificationManager.createNotificationChannel(channel)
            val notificationId = Random.nextInt() // Random ID for each notification
            notificationManager.notify(notificationId, notificationBuilder.build())

        } catch (e: Exception) {
            Toast.makeText(
                context, "Error handling push notification: ${e.message}", Toast.LENGTH_LONG
            ).show()
            Log.e("PushNotificationError", "Error handling push notification: ${e.message}")
        }
    }
}
