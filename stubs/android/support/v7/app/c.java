package android.support.v7.app;

/**
 * Stand-in for the support library's activity under its obfuscated name: the same as
 * AppCompatActivity.
 */
public class c extends AppCompatActivity {
}
