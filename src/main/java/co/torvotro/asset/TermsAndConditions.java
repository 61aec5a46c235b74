package co.torvotro.asset;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Shown on a first start: the terms, and an accept button that opens Login.
 */
public class TermsAndConditions extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_conditions);
    }

    public void accept(View view) {
        util.println(null, "Terms and conditions accepted");
        startActivity(new Intent(this, Login.class));
        finish();
    }
}
