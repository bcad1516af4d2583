package com.gallemex.yianyihuiseller.activity;

/**
 * 验证历史（其他商家）：与餐厅相同的全部、团购两个标签
 */
public class YanzhengHistoryOtherActivity extends YanzhengHistoryActivity {
}
