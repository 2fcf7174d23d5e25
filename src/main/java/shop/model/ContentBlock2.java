/*
 * Holds a titled block of content that can be passed as an Android Parcel or serialized with Java
 * serialization; getContentFormatted prepares the raw content for display.
 */
package shop.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import app.util.HtmlUtils;

public class ContentBlock2 implements Parcelable, Serializable {

    public String title;

    public String content;

    /**
     * Reads the fields in the same order writeToParcel writes them: title, then content.
     */
    public ContentBlock2(Parcel in) {
        title = in.readString();
        content = in.readString();
    }

    public String getContent() {
        return content;
    }

    /**
     * Null content yields an empty string. Otherwise the content is trimmed of surrounding
     * whitespace and passed with the context to HtmlUtils.wrapHtmlForDisplay, so leading spaces
     * before <p>Hi</p> are dropped.
     */
    public String getContentFormatted(Context context) {
        return content == null ? "" : HtmlUtils.wrapHtmlForDisplay(context, content.trim());
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
    }

    public static final Creator<ContentBlock2> CREATOR = new Creator<ContentBlock2>() {
        @Override
        public ContentBlock2 createFromParcel(Parcel in) {
            return new ContentBlock2(in);
        }

        @Override
        public ContentBlock2[] newArray(int size) {
            return new ContentBlock2[size];
        }
    };
}
