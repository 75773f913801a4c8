/*
 * Opens the product list for one service category by passing the category id and name to
 * ServiceProductListFragment and placing it in the shared fragment container.
 */
package com.module.service.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.common.ui.BaseActivity;
import com.solvinia.chuangkebang.R;

public class ServiceCategoryActivity extends BaseActivity{
    private ServiceProductListFragment fragment;

    /**
     * The id and name go under the keys "id" and "name", which onCreate reads back.
     */
    public static void startActivity(Context from, long categoryId, String categoryName) {
        Intent intent = new Intent(from, ServiceCategoryActivity.class);
        intent.putExtra("id",categoryId);
        intent.putExtra("name",categoryName);
        from.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_act_fragment_container);
        // A missing id reads as 0.
        long categoryId = getIntent().getLongExtra("id",0);
        String categoryName=getIntent().getStringExtra("name");
        if(fragment == null) {
            fragment = ServiceProductListFragment.newInstance(categoryId,categoryName);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }
}
