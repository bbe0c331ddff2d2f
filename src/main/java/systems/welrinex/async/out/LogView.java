/*
 * Shows the log file in a text field, colouring each line by its level prefix, and lets a switch
 * set the shared Log.PRINT mode. The switch starts from the current mode and writes it back on
 * each change. The file is read once on create. A Handler then repeats the read every five seconds
 * after a first ten-second delay, only while the switch is on, and the loop ends once the activity
 * is destroyed.
 */
package systems.welrinex.async.out;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import systems.welrinex.async.R;
import systems.welrinex.util.Log;
import systems.welrinex.util.Msg;

public class LogView extends AppCompatActivity {

    Switch logger;
    EditText view;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.as_log_view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.log);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        logger = findViewById(R.id.switch1);
        view = findViewById(R.id.view1);
        // The switch mirrors the global mode, so the screen opens showing whether printing is on.
        if ( Log.PRINT == Log.Mode.PRINT ) {
            logger.setChecked(true);
        } else {
            logger.setChecked(false);
        }
        final Handler handler = new Handler();

        // First read
        read_file();

        // The first repeat runs 10 s after create, and each run schedules the next 5 s later, so
        // reads happen at 10, 15, 20 s and so on.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Once the screen is left, the reads end here.
                if ( isDestroyed() )
                    return;
                // The next run is scheduled before the read, so the loop keeps going while the
                // switch is off and resumes reading as soon as it is turned back on.
                handler.postDelayed(this,5000);
                if ( logger.isChecked() )
                    read_file();
            }
        },10000);
        logger.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if ( isChecked ){
                    Log.PRINT = Log.Mode.PRINT;
                } else {
                    Log.PRINT = Log.Mode.NOPRINT;
                }
            }
        });
    }

    /**
     * Rebuilds the whole text from the file on each call instead of appending, so the field
     * matches the file. If the file does not exist, the field is left unchanged.
     */
    public void read_file(){
        try {
            if ( Log.getFile().exists() ) {
                FileInputStream fis = new FileInputStream (Log.getFile());
                InputStreamReader isr = new InputStreamReader(fis,"UTF-8");
                BufferedReader br = new BufferedReader(isr);
                String line;
                SpannableStringBuilder str = new SpannableStringBuilder();
                while ((line = br.readLine()) != null) {
                    // offset marks where this line starts in the builder, so the colour covers
                    // exactly this line. For example, after a 10-character first line and its
                    // newline, the second line's span starts at 11.
                    int offset = str.length();
                    ForegroundColorSpan colorDefault = new ForegroundColorSpan(Color.BLACK);
                    // Lines starting with I/, E/ or W/ turn blue, red or magenta, and any other
                    // line stays black. Only one prefix can match a line.
                    if ( line.startsWith("I/") ) colorDefault = new ForegroundColorSpan(Color.BLUE);
                    if ( line.startsWith("E/") ) colorDefault = new ForegroundColorSpan(Color.RED);
                    if ( line.startsWith("W/") ) colorDefault = new ForegroundColorSpan(Color.MAGENTA);
                    str.append(line);
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading onto the newline
                    // appended next.
                    str.setSpan(colorDefault, offset, offset + line.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    str.append("\n");
                }
                br.close();
                view.setText(str);
            }
        }catch (Exception e ){
            // Any read failure is shown as an error message, and the field keeps its previous
            // text.
            Msg.error(this, e.getLocalizedMessage());
        }
    }


    /**
     * The toolbar's up arrow behaves like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
