/*
 * Lists countries, each with a flag image and a name, and reports a tapped country to a
 * CountryPickerListener. The item count, binding and clicks all read filteredCountries, a copy
 * made in the constructor. Later additions to or removals from countries therefore do not change
 * what is shown. Flags come from PNG assets named by country code, with a fallback drawable when
 * the asset can't be opened.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.ArrayList;

import app.callbacks.CountryPickerListener;
import app.font.FontManager;
import shop.model.Country;

import nl.galnenia.galnenia.R;

public class CountryAdapter extends RecyclerView.Adapter {

    /** Context */
    public Context context;

    /** Countries array */
    public ArrayList<Country> countries;

    /** Listener */
    public CountryPickerListener listener;

    /**
     * Working list behind the RecyclerView; to change which countries are shown, change this list,
     * not countries.
     */
    public ArrayList<Country> filteredCountries;

    /**
     * Constructor
     * @param context - the context
     */
    public CountryAdapter(Context context, ArrayList<Country> countries, CountryPickerListener listener) {
        this.context = context;
        this.countries = countries;
        this.listener = listener;
        // countries must not be null, because ArrayList's copy constructor needs a collection.
        filteredCountries = new ArrayList<>(countries);
    }

    @Override
    public int getItemCount() {
        return filteredCountries == null ? 0 : filteredCountries.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CountryHolder countryHolder = (CountryHolder) holder;
        Country country = filteredCountries.get(position);

        try {
            // The flag path is flags/ plus the uppercased code plus .png; for example, code nl
            // opens flags/NL.png from the app assets.
            Drawable drawable = Drawable.createFromResourceStream(context.getResources(), new TypedValue(),
                    context.getResources().getAssets().open("flags/" + country.getCode().toUpperCase() + ".png")
                    , null);
            countryHolder.flag.setImageDrawable(drawable);
        } catch (IOException e) {
            // no flag asset for this country code, show the fallback flag
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            countryHolder.flag.setImageResource(R.drawable.unknown_flag);
        }

        countryHolder.name.setText(country.getName());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CountryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_country, parent, false));
    }

    public class CountryHolder extends RecyclerView.ViewHolder {

        public ImageView flag;
        public TextView name;
        public TextView dialCode;

        public CountryHolder(View itemView) {
            super(itemView);

            FontManager.FontWeight regular = FontManager.FontWeight.REGULAR;

            flag = itemView.findViewById(R.id.flag);
            name = itemView.findViewById(R.id.name);
            dialCode = itemView.findViewById(R.id.dial_code);

            name.setTypeface(FontManager.getInstance().getTypeface(regular, context));
            dialCode.setTypeface(FontManager.getInstance().getTypeface(regular, context));

            // Reads filteredCountries at the tap-time position, so the tap reports the row on
            // screen. Taps while the position is NO_POSITION are dropped.
            itemView.setOnClickListener(view -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }

                listener.selectCountry(filteredCountries.get(getAdapterPosition()));
            });
        }

    }

}
