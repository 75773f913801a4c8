/*
 * Shows the photo grid screen by inflating the shared fragment container layout and replacing
 * whatever sits in that container with a fresh PhotoSelectFragment on every creation.
 */
package com.module.pickphoto;

import android.os.Bundle;

import com.common.ui.BaseActivity;
import com.solvinia.chuangkebang.R;

public class ActPhotoSelect extends BaseActivity {
	
	
    @Override  
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_act_fragment_container);
        
        PhotoSelectFragment fragment = new PhotoSelectFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }
    


    
    
}
