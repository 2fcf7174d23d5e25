/*
 * Builds a DatePickerDialog that, on API level 24 only, uses reflection to replace the
 * DatePicker's internal delegate with the spinner delegate, so the dialog shows spinners instead
 * of a calendar. findField resolves the private fields first by name, then by type. Any exception
 * during the swap is recorded to Crashlytics and printed, and the constructor still returns
 * normally.
 */
package app.shopping.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.DatePicker;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public final class FixedDatePickerDialog extends DatePickerDialog {

    public FixedDatePickerDialog(Context context, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        super(context, listener, year, monthOfYear, dayOfMonth);
        // On API 24 the calendar delegate is swapped for the spinner delegate via reflection
        if (Build.VERSION.SDK_INT == 24) {
            try {
                // If findField returns null, the get call throws and control passes to the catch
                // block.
                DatePicker datePicker = (DatePicker) this.findField(DatePickerDialog.class, DatePicker.class, "mDatePicker").get(this);
                Field delegateField = this.findField(DatePicker.class, Class.forName("android.widget.DatePicker$DatePickerDelegate"), "mDelegate");
                Object organicDelegate = delegateField.get(datePicker);
                Class<?> spinnerClass = Class.forName("android.widget.DatePickerSpinnerDelegate");
                // The swap runs only when the current delegate is not already the spinner
                // delegate.
                if (organicDelegate.getClass() != spinnerClass) {
                    delegateField.set(datePicker, null);
                    datePicker.removeAllViews();
                    Constructor<?> spinnerDelegateConstructor = spinnerClass.getDeclaredConstructor(DatePicker.class, Context.class, AttributeSet.class, int.class, int.class);
                    spinnerDelegateConstructor.setAccessible(true);
                    // The arguments follow the constructor signature looked up above: the picker,
                    // the context, no attribute set, the platform date picker style attribute and
                    // a zero style resource.
                    Object spinnerDelegate = spinnerDelegateConstructor.newInstance(datePicker, context, null, android.R.attr.datePickerStyle, 0);
                    delegateField.set(datePicker, spinnerDelegate);
                    // Re-initialising with the constructor's date and this dialog as the change
                    // listener gives the new delegate the starting date and callbacks that the
                    // discarded delegate held.
                    datePicker.init(year, monthOfYear, dayOfMonth, this);
                    datePicker.setCalendarViewShown(false);
                    datePicker.setSpinnersShown(true);
                }
            } catch (Exception exception) {
                // Any lookup, access or instantiation failure is reported as a non-fatal exception
                // and otherwise ignored.
                FirebaseCrashlytics.getInstance().recordException(exception);
                exception.printStackTrace();
            }
        }
    }

    // Looks the field up by name, falling back to the first declared field of the given type
    public final Field findField(Class<?> objectClass, Class<?> fieldClass, String expectedName) {
        try {
            Field field = objectClass.getDeclaredField(expectedName);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException exception) {
            // A missing name is logged but not fatal, and the search falls through to the type
            // match below.
            FirebaseCrashlytics.getInstance().recordException(exception);
            exception.printStackTrace();
        }
        // Matching uses ==, so only the first declared field whose type is exactly fieldClass is
        // returned, and a subclass or supertype does not match.
        for (Field searchField : objectClass.getDeclaredFields()) {
            if (searchField.getType() == fieldClass) {
                searchField.setAccessible(true);
                return searchField;
            }
        }
        // Null means neither the name nor the type matched.
        return null;
    }
}
