package com.module.me.ui.act;

import com.common.ui.BaseActivity;

/**
 * 文件描述：联系框
 */

public class LinkManActivity extends BaseActivity {
}
