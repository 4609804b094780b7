/*
 * Form for one account, written to DataBaseHandler when Save is tapped. onCreate loads the account
 * named by the "id" extra into the four fields. Save builds a new Account from the fields, keeping
 * the loaded id, and adds or updates depending on whether an account was loaded. It then finishes,
 * so the accounts screen resumes and reads the list again.
 */
package velnotec.daubit.org.velnotec;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import velnotec.daubit.org.database.Account;
import velnotec.daubit.org.database.DataBaseHandler;

/** The account form: with the int extra "id" it edits that account, else it adds one. */
public class EditUser extends Activity {
    private DataBaseHandler db;
    private Account account;
    private EditText name;
    private EditText user;
    private EditText apiKey;
    private EditText secret;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_user);
        db = new DataBaseHandler(this);
        name = (EditText) findViewById(R.id.name);
        user = (EditText) findViewById(R.id.user);
        apiKey = (EditText) findViewById(R.id.api_key);
        secret = (EditText) findViewById(R.id.secret);

        // The presence of the extra, not its value, decides between editing and adding.
        if (getIntent().hasExtra("id")) {
            account = db.getAccount(getIntent().getIntExtra("id", 0));
            name.setText(account.getName());
            user.setText(account.getUser());
            apiKey.setText(account.getApi_key());
            secret.setText(account.getSecret());
        }

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a new account addAccount ignores the id 0. For an edit, the loaded id picks
                // the row that updateAccount overwrites.
                Account edited = new Account(account == null ? 0 : account.get_id(), name.getText().toString(),
                        user.getText().toString(), apiKey.getText().toString(), secret.getText().toString());
                if (account == null) {
                    db.addAccount(edited);
                } else {
                    db.updateAccount(edited);
                }
                // Finishing returns to MainActivity, whose onResume reloads the accounts with the
                // saved change.
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The handler opened in onCreate stays open for the Save click and is released only here.
        db.close();
        super.onDestroy();
    }
}
