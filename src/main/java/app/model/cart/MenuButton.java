/*
 * A MenuItem2 entry that carries a BACK or CLOSE button type. Its parent part is built with zero
 * level, id and type and with a null name, url and sub-menu list, so only buttonType holds
 * meaning. In a Parcel the button type follows the parent fields as an ordinal, with -1 standing
 * for null.
 */
package app.model.cart;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class MenuButton extends MenuItem2 implements Parcelable, Serializable {
    public ButtonType buttonType;

    public MenuButton(ButtonType buttonType) {
        super(0, 0, null, 0, null, null);
        this.buttonType = buttonType;
    }

    public static final Parcelable.Creator<MenuButton> CREATOR = new Parcelable.Creator<MenuButton>() {
        @Override
        public MenuButton createFromParcel(Parcel source) {
            return new MenuButton(source);
        }

        @Override
        public MenuButton[] newArray(int size) {
            return new MenuButton[size];
        }
    };

    public ButtonType getButtonType() {
        return buttonType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.buttonType == null ? -1 : this.buttonType.ordinal());
    }

    public MenuButton(Parcel in) {
        super(in);
        int tmpButtonType = in.readInt();
        this.buttonType = tmpButtonType == -1 ? null : ButtonType.values()[tmpButtonType];
    }

    public enum ButtonType {
        BACK, CLOSE
    }
}
