/*
 * Shows a support screen with a Back button, three buttons that each open a web page named in
 * string resources, and a text view showing the support website. Each web link goes through a
 * browser chooser. The website text is made clickable with a URL that is sure to carry a scheme.
 * The crash helper is called on create and again on every resume.
 */
package com.valviria.bx.prasadiklib;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class SupportActivity extends AppCompatActivity {

    private Button mybuttonBack, myButtonSupportAboutUs,myButtonSupportContactUs,myButtonSupportOurProducts;
    private TextView myTextViewUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        CommonUtils.setCommonVariables(this,this);
        CommonUtils.closeOnCrashApp(this); // both need for closing application if crash happen
        //initialized variables
        mybuttonBack = (Button) findViewById(R.id.buttonBackSupport);
        myButtonSupportAboutUs = (Button) findViewById(R.id.buttonSupportAboutUs);
        myButtonSupportContactUs = (Button) findViewById(R.id.buttonSupportContactUs);
        myButtonSupportOurProducts = (Button) findViewById(R.id.buttonSupportOurProducts);
        myTextViewUrl = (TextView) findViewById(R.id.textViewUrl);
        // The view shows the resource text unchanged. Only the URL used for the click below gets a
        // scheme added.
        myTextViewUrl.setText(getResources().getString(R.string.support_website));
        String tempUrl = getResources().getString(R.string.support_website);
        if (!tempUrl.startsWith("http"))
            tempUrl="http://"+tempUrl;
        // A final copy is needed because the click listener, an anonymous class, captures it.
        final String url = tempUrl;

        mybuttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        myButtonSupportAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The About, Contact and Products buttons read their URL resources at click time
                // and add no scheme, unlike the website text. The chooser asks the user which app
                // should open the link.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.support_about_us_url)));
                startActivity(Intent.createChooser(browserIntent, "Chose browser"));
            }
        });

        myButtonSupportContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.support_contact_us_url)));
                startActivity(Intent.createChooser(browserIntent, "Chose browser"));
            }
        });

        myButtonSupportOurProducts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.support_product_url)));
                startActivity(Intent.createChooser(browserIntent, "Chose browser"));
            }
        });
        myTextViewUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(Intent.createChooser(browserIntent, "Chose browser"));
            }
        });
    }

    @Override
    protected void onResume() {
        // The crash helper runs again each time the screen returns to the foreground, not only on
        // create.
        super.onResume();
        CommonUtils.closeOnCrashApp(this);
    }
}
