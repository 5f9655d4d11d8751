package com.sellerex.naats;

import android.support.v7.app.AppCompatActivity;

public class AboutUsActivity extends AppCompatActivity {
}
