/*
 * Three-page intro pager with images and titles and a dot indicator. On the last page the dots are
 * hidden and a bottom text is shown. Tapping that text opens HomeActivity and closes this screen.
 */
package com.galnorex.fakegpslocation.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.galnorex.fakegpslocation.Activities.Adapters.HowToUsePagerAdapter;
import com.galnorex.fakegpslocation.R;

import me.relex.circleindicator.CircleIndicator;

public class HowToUseActivity extends AppCompatActivity {

    /**
     * Parallel to arrayTitle: the adapter counts pages from this array and reads titles at the
     * same index.
     */
    int[] arrayImage = new int[]{R.drawable.first_pager, R.drawable.second_pager, R.drawable.third_pager};
    int[] arrayTitle = new int[]{R.string.first_text_pager, R.string.second_text_pager,
            R.string.third_text_pager};
    HowToUsePagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_use);
        ViewPager viewPager = findViewById(R.id.pager);
        CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator);
        final TextView txtBottom=(TextView)findViewById(R.id.botomTxtPager);
        pagerAdapter = new HowToUsePagerAdapter(HowToUseActivity.this,arrayTitle,arrayImage);
        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Index 2 is the last of the three pages and must change if pages are added. The
                // click listener is set again each time this page is chosen, which only replaces
                // it.
                if(position==2){
                indicator.setVisibility(View.GONE);
                txtBottom.setVisibility(View.VISIBLE);
                txtBottom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       Intent intent= new Intent(HowToUseActivity.this,HomeActivity.class);
                       startActivity(intent);
                       // Finishing removes the intro from the stack, so back from HomeActivity
                       // does not return here.
                       finish();
                    }
                });

                } else {
                    indicator.setVisibility(View.VISIBLE);
                    txtBottom.setVisibility(View.GONE);
                }
            }
        });
    }
}
