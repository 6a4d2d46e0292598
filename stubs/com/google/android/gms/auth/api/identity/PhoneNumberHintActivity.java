// Stand-in for Google Play services' phone-number hint sheet (see SignInClient in this folder):
// lists the numbers it was given; a tap returns that number, back returns nothing.
package com.google.android.gms.auth.api.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class PhoneNumberHintActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String[] numbers = getIntent().getStringArrayExtra(SignInClient.EXTRA_NUMBERS);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, numbers));
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra(SignInClient.EXTRA_PHONE_NUMBER, numbers[position]));
            finish();
        });
        setContentView(list);
    }
}
