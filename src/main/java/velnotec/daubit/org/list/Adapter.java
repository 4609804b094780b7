/*
 * Binds one account entry per list row. Each row is filled with the item's name, timestamp and
 * eight rate values, or with its error text when the item reports an error. A row's delete button
 * looks up the stored account, asks for confirmation in a dialog, then removes the account from
 * the database and from the shared item list. The edit button opens the editing screen with the
 * item's id. Any value that reads exactly "0" is painted red together with its label.
 */
package velnotec.daubit.org.list;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import velnotec.daubit.org.database.Account;
import velnotec.daubit.org.database.DataBaseHandler;
import velnotec.daubit.org.velnotec.EditUser;
import velnotec.daubit.org.velnotec.R;

import java.util.ArrayList;

public class Adapter extends ArrayAdapter<Items> {
    private final Context context;
    /**
     * This is the same list instance passed to the ArrayAdapter constructor, so removing an entry
     * here changes what the adapter counts and draws after notifyDataSetChanged.
     */
    private final ArrayList<Items> itemsArrayList;
    /**
     * Opened once per adapter and shared by every row's delete handler to fetch and delete
     * accounts.
     */
    private DataBaseHandler db;

    public Adapter(Context context, ArrayList<Items> itemsArrayList) {

        super(context, R.layout.account_row, itemsArrayList);

        this.context = context;
        this.itemsArrayList = itemsArrayList;
        db = new DataBaseHandler(context);
    }

    /**
     * Never reads convertView: every call inflates a new row, so colours and visibility always
     * start from the layout defaults. That is why the branches below only hide views or turn text
     * red and never undo either change.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // 1. Create inflater
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 2. Get rowView from inflater
        View rowView = inflater.inflate(R.layout.account_row, parent, false);

        // The delete handler is wired for every row, including error rows, unlike the edit button
        // further down.
        ImageButton delete = (ImageButton) rowView.findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account is looked up by the item's id when the button is clicked, so the
                // dialog title and the delete both use the database record rather than the list
                // item.
                final Account account = db.getAccount(itemsArrayList.get(position).getId());

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Delete Account " + account.getName());
                builder.setMessage("Do you really wanna do this?");
                builder.setCancelable(true);
                builder.setPositiveButton(
                        "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // remove
                                db.deleteAccount(account);
                                // After the database delete, the entry at the position captured
                                // when this row was built is dropped from the shared list.
                                // notifyDataSetChanged then rebinds every row, so later rows pick
                                // up their shifted positions.
                                itemsArrayList.remove(position);
                                notifyDataSetChanged();
                                dialog.cancel();
                            }
                        });

                builder.setNegativeButton(
                        "No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Dismisses the dialog without touching the database or the list.
                                dialog.cancel();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // 3. Get the views from the rowView
        TextView name = (TextView) rowView.findViewById(R.id.account_name);
        TextView date = (TextView) rowView.findViewById(R.id.date);
        TextView last5m = (TextView) rowView.findViewById(R.id.last5m);
        TextView last15m = (TextView) rowView.findViewById(R.id.last15m);
        TextView last1h = (TextView) rowView.findViewById(R.id.last1h);
        TextView last1d = (TextView) rowView.findViewById(R.id.last1d);

        TextView prev5m = (TextView) rowView.findViewById(R.id.prev5m);
        TextView prev15m = (TextView) rowView.findViewById(R.id.prev15m);
        TextView prev1h = (TextView) rowView.findViewById(R.id.prev1h);
        TextView prev1d = (TextView) rowView.findViewById(R.id.prev1d);

        //  labels
        TextView last5m_label = (TextView) rowView.findViewById(R.id.last5m_label);
        TextView last15m_label = (TextView) rowView.findViewById(R.id.last15m_label);
        TextView last1h_label = (TextView) rowView.findViewById(R.id.last1h_label);
        TextView last1d_label = (TextView) rowView.findViewById(R.id.last1d_label);

        // Labels
        TextView prev5m_label = (TextView) rowView.findViewById(R.id.prev5m_label);
        TextView prev15m_label = (TextView) rowView.findViewById(R.id.prev15m_label);
        TextView prev1h_label = (TextView) rowView.findViewById(R.id.prev1h_label);
        TextView prev1d_label = (TextView) rowView.findViewById(R.id.prev1d_label);


        date.setText(itemsArrayList.get(position).getTimestamp());

        // Any error value other than exactly "none" switches the row to error mode. The error text
        // is shown, all eight values and their labels are removed from layout with GONE, and the
        // edit button gets no click handler. An item whose error is "none" shows its rates; one
        // with any other string shows only name, date and that text.
        if (!"none".equals(itemsArrayList.get(position).getError())) {
            TextView error = (TextView) rowView.findViewById(R.id.error);
            error.setText(itemsArrayList.get(position).getError());
            name.setText(itemsArrayList.get(position).getName());
            // hash boxes
            last5m.setVisibility(View.GONE);
            last15m.setVisibility(View.GONE);
            last1h.setVisibility(View.GONE);
            last1d.setVisibility(View.GONE);
            prev5m.setVisibility(View.GONE);
            prev15m.setVisibility(View.GONE);
            prev1h.setVisibility(View.GONE);
            prev1d.setVisibility(View.GONE);
            // hash labels
            last5m_label.setVisibility(View.GONE);
            last15m_label.setVisibility(View.GONE);
            last1h_label.setVisibility(View.GONE);
            last1d_label.setVisibility(View.GONE);
            // prev labels
            prev5m_label.setVisibility(View.GONE);
            prev15m_label.setVisibility(View.GONE);
            prev1h_label.setVisibility(View.GONE);
            prev1d_label.setVisibility(View.GONE);

            // The error view is made visible only here, so in normal rows it keeps the visibility
            // the layout gives it.
            error.setVisibility(View.VISIBLE);
        } else{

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
            // check for 0
            setAlertColor(last5m, last5m_label);
            setAlertColor(last15m, last15m_label);
            setAlertColor(last1h, last1h_label);
            setAlertColor(last1d, last1d_label);
            // prev 0
            setAlertColor(prev5m, prev5m_label);
            setAlertColor(prev15m, prev15m_label);
            setAlertColor(prev1h, prev1h_label);
            setAlertColor(prev1d, prev1d_label);


            // OnClick for edit button
            ImageButton edit = (ImageButton) rowView.findViewById(R.id.edit);
            // Only rows without an error get an edit handler; it passes the item's id under the
            // "id" extra to the editing screen.
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, EditUser.class);
                    intent.putExtra("id", itemsArrayList.get(position).getId());
                    context.startActivity(intent);
                }
            });
        }
        return rowView;
    }

    /**
     * Turns both the value and its label red only when the shown text is exactly "0"; "0.0", " 0"
     * or any other text leaves the layout colour untouched. For example, last5m "0" reddens last5m
     * and last5m_label, while "12" changes nothing.
     */
    private void setAlertColor(TextView tView, TextView textViewlabel) {
        if (tView.getText().toString().equals("0")) {
            tView.setTextColor(Color.RED);
            textViewlabel.setTextColor(Color.RED);
        }
    }

}
