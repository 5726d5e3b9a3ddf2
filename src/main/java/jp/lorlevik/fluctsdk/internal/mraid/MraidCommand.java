/*
 * Turns an MRAID command URI into a typed command object. The URI host names the command, matched
 * case-insensitively through MraidCommandType, and query parameters carry its arguments. parse
 * returns null for an unknown or unsupported host. Otherwise it returns one of three subclasses,
 * each keeping the whole URI and reading parameters only when asked.
 */
package jp.lorlevik.fluctsdk.internal.mraid;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class MraidCommand {

    @Nullable
    public static MraidCommand parse(@NonNull Uri commandUri) {
        MraidCommandType type = MraidCommandType.fromName(commandUri.getHost());
        if (!MraidCommandType.isSupported(type)) {
            return null;
        }
        MraidCommand command;
        //noinspection ConstantConditions
        switch (type) {
            case OPEN:
                command = new OpenCommand(commandUri);
                break;
            case PLAY_VIDEO:
                command = new PlayVideoCommand(commandUri);
                break;
            case ADD_EVENT_LISTENER:
                command = new AddEventListenerCommand(commandUri);
                break;
            // Reached only if isSupported accepts a type that has no case here, so adding a
            // supported type needs a matching branch.
            default:
                throw new IllegalStateException("Anomaly pattern detected!");
        }
        return command;
    }

    public static class OpenCommand extends MraidCommand {
        public final Uri uri;

        public OpenCommand(Uri uri) {
            this.uri = uri;
        }

        @Nullable
        public String getUrl() {
            return uri.getQueryParameter("url");
        }
    }

    public static class PlayVideoCommand extends MraidCommand {
        public final Uri uri;

        public PlayVideoCommand(Uri uri) {
            this.uri = uri;
        }

        public String getUrl() {
            return uri.getQueryParameter("url");
        }
    }

    public static class AddEventListenerCommand extends MraidCommand {
        public final Uri uri;

        public AddEventListenerCommand(Uri uri) {
            this.uri = uri;
        }

        @Nullable
        public EventType getEventType() {
            // Event names compare case-insensitively, so "READY" maps to READY; a missing or
            // unrecognised event parameter yields null.
            String eventType = uri.getQueryParameter("event");

            if ("viewableChange".equalsIgnoreCase(eventType)) {
                return EventType.VIEWABLE_CHANGE;
            } else if ("exposureChange".equalsIgnoreCase(eventType)) {
                return EventType.EXPOSURE_CHANGE;
            } else if ("ready".equalsIgnoreCase(eventType)) {
                return EventType.READY;
            }
            return null;
        }

        public enum EventType {
            VIEWABLE_CHANGE,
            EXPOSURE_CHANGE,
            READY
        }
    }
}
