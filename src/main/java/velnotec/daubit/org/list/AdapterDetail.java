/*
 * Fills one row per worker entry with the worker name, eight rate values and the stale, duplicate
 * and lowdiff counts, or with only the item's error text when the item reports an error. Rows are
 * rebuilt from the layout on every getView call and carry no buttons or database access. Rate
 * values of exactly "0" turn red with their labels. The three counts follow the opposite rule and
 * turn red for any value other than "0".
 */
package velnotec.daubit.org.list;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import velnotec.daubit.org.velnotec.R;

import java.util.ArrayList;

public class AdapterDetail extends ArrayAdapter<Items> {
    private final Context context;
    /**
     * The same list passed to the ArrayAdapter constructor; getView reads items from it by
     * position.
     */
    private final ArrayList<Items> itemsArrayList;

    public AdapterDetail(Context context, ArrayList<Items> itemsArrayList) {

        super(context, R.layout.account_detail_row, itemsArrayList);

        this.context = context;
        this.itemsArrayList = itemsArrayList;
    }

    /**
     * Inflates a fresh row on each call, so every view starts from the layout's colours and
     * visibility. The branches below only hide or redden views and never restore them.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 1. Create inflater
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 2. Get rowView from inflater
        View rowView = inflater.inflate(R.layout.account_detail_row, parent, false);

        // 3. Get the views from the rowView
        TextView name = (TextView) rowView.findViewById(R.id.worker);
        TextView last5m = (TextView) rowView.findViewById(R.id.last5m);
        TextView last15m = (TextView) rowView.findViewById(R.id.last15m);
        TextView last1h = (TextView) rowView.findViewById(R.id.last1h);
        TextView last1d = (TextView) rowView.findViewById(R.id.last1d);
        TextView prev5m = (TextView) rowView.findViewById(R.id.prev5m);
        TextView prev15m = (TextView) rowView.findViewById(R.id.prev15m);
        TextView prev1h = (TextView) rowView.findViewById(R.id.prev1h);
        TextView prev1d = (TextView) rowView.findViewById(R.id.prev1d);
        TextView stale = (TextView) rowView.findViewById(R.id.stale);
        TextView duplicate = (TextView) rowView.findViewById(R.id.duplicate);
        TextView lowdiff = (TextView) rowView.findViewById(R.id.lowdiff);

        // Labels
        TextView last5m_label = (TextView) rowView.findViewById(R.id.last5m_label);
        TextView last15m_label = (TextView) rowView.findViewById(R.id.last15m_label);
        TextView last1h_label = (TextView) rowView.findViewById(R.id.last1h_label);
        TextView last1d_label = (TextView) rowView.findViewById(R.id.last1d_label);
        TextView prev5m_label = (TextView) rowView.findViewById(R.id.prev5m_label);
        TextView prev15m_label = (TextView) rowView.findViewById(R.id.prev15m_label);
        TextView prev1h_label = (TextView) rowView.findViewById(R.id.prev1h_label);
        TextView prev1d_label = (TextView) rowView.findViewById(R.id.prev1d_label);
        TextView stale_label = (TextView) rowView.findViewById(R.id.stale_label);
        TextView duplicate_label = (TextView) rowView.findViewById(R.id.duplicate_label);
        TextView lowdiff_label = (TextView) rowView.findViewById(R.id.lowdiff_label);
        // This label has no matching value view. It is hidden in the error branch and otherwise
        // keeps the layout's look, since neither colour helper is applied to it.
        TextView rejected_label = (TextView) rowView.findViewById(R.id.rejected_label);


        // Any error string other than "none" hides every value and label, including
        // rejected_label, and blanks the worker name, so the error text is the row's only content.
        if (!"none".equals(itemsArrayList.get(position).getError())) {

            TextView error = (TextView) rowView.findViewById(R.id.error);
            error.setText(itemsArrayList.get(position).getError());
            // In the account list the name stays visible in error rows; here it is cleared
            // instead.
            name.setText("");
            last5m.setVisibility(View.GONE);
            last15m.setVisibility(View.GONE);
            last1h.setVisibility(View.GONE);
            last1d.setVisibility(View.GONE);
            prev5m.setVisibility(View.GONE);
            prev15m.setVisibility(View.GONE);
            prev1h.setVisibility(View.GONE);
            prev1d.setVisibility(View.GONE);
            stale.setVisibility(View.GONE);
            duplicate.setVisibility(View.GONE);
            lowdiff.setVisibility(View.GONE);
            last5m_label.setVisibility(View.GONE);
            last15m_label.setVisibility(View.GONE);
            last1h_label.setVisibility(View.GONE);
            last1d_label.setVisibility(View.GONE);
            prev5m_label.setVisibility(View.GONE);
            prev15m_label.setVisibility(View.GONE);
            prev1h_label.setVisibility(View.GONE);
            prev1d_label.setVisibility(View.GONE);
            stale_label.setVisibility(View.GONE);
            duplicate_label.setVisibility(View.GONE);
            lowdiff_label.setVisibility(View.GONE);
            rejected_label.setVisibility(View.GONE);

            error.setVisibility(View.VISIBLE);
        } else {

            // 4. Set the text for textView
            name.setText(itemsArrayList.get(position).getName());
            last5m.setText(itemsArrayList.get(position).getLast5m());
            last15m.setText(itemsArrayList.get(position).getLast15m());
            last1h.setText(itemsArrayList.get(position).getLast1h());
            last1d.setText(itemsArrayList.get(position).getLast1d());
            prev5m.setText(itemsArrayList.get(position).getPrev5m());
            prev15m.setText(itemsArrayList.get(position).getPrev15m());
            prev1h.setText(itemsArrayList.get(position).getPrev1h());
            prev1d.setText(itemsArrayList.get(position).getPrev1d());
            stale.setText(itemsArrayList.get(position).getStale());
            duplicate.setText(itemsArrayList.get(position).getDuplicate());
            lowdiff.setText(itemsArrayList.get(position).getLowdiff());
            // hashrates
            setAlertColor(last5m, last5m_label);
            setAlertColor(last15m, last15m_label);
            setAlertColor(last1h, last1h_label);
            setAlertColor(last1d, last1d_label);
            // prev hashes
            setAlertColor(prev5m, prev5m_label);
            setAlertColor(prev15m, prev15m_label);
            setAlertColor(prev1h, prev1h_label);
            setAlertColor(prev1d, prev1d_label);
            // stale / duplicate/ lowdiff: these alert on any count but "0"
            setRejectedColor(stale, stale_label);
            setRejectedColor(duplicate, duplicate_label);
            setRejectedColor(lowdiff, lowdiff_label);
        }
        return rowView;
    }

    /**
     * Uses the same rule as the account list: red only for exactly "0". For example, last1h "0"
     * reddens last1h and last1h_label, while "0.5" does not.
     */
    private void setAlertColor(TextView tView, TextView textViewlabel) {
        if (tView.getText().toString().equals("0")) {
            tView.setTextColor(Color.RED);
            textViewlabel.setTextColor(Color.RED);
        }
    }

    /**
     * The inverse of setAlertColor: any text except exactly "0" reddens the value and its label.
     * For example, stale "3" turns stale and stale_label red, while stale "0" keeps the layout
     * colour.
     */
    private void setRejectedColor(TextView tView, TextView textViewlabel) {
        if (!tView.getText().toString().equals("0")) {
            tView.setTextColor(Color.RED);
            textViewlabel.setTextColor(Color.RED);
        }
    }

}
