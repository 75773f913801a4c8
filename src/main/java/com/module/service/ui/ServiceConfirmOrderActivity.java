/*
 * Builds and submits a purchase order for one service product. onCreate reads the condition,
 * product, store and region from the intent and sends two requests: pay info, which showData turns
 * into the product card and totals, and the user's account, whose balance the account handler
 * stores. Count, payment type, picked coupons and the balance toggle then adjust totalPrice and
 * totalPayPrice. usedCoupon and usedBalance record what each has taken off, so it can be added
 * back before recomputing. Coupon and invoice choices return through onActivityResult, and submit
 * sends the order and routes to a success screen or the cashier.
 */
package com.module.service.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alanyan.http.BaseHttpResponseListener;
import com.alanyan.utils.ListUtils;
import com.android.volley.VolleyError;
import com.common.ui.BaseActivity;
import com.common.utils.UniImageLoader;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.solvinia.chuangkebang.R;
import com.module.payment.CashierActivity;
import com.module.payment.PaymentHttpClient;
import com.module.service.http.ServiceHttpClient;
import com.module.service.http.ServiceHttpResponseHandler;
import com.module.service.http.SuperServiceHttpResponseHandler;
import com.module.service.ui.dialog.EditNumberDialog;
import com.module.service.utils.OrderPBUtil;
import com.module.service.utils.StringFormatUtils;
import com.pb.oservice.OServiceCustBody;
import com.pb.payment.PaymentFrame;
import com.pb.payment.PaymentStub;

import java.util.ArrayList;
import java.util.List;

public class ServiceConfirmOrderActivity extends BaseActivity implements View.OnClickListener {
    private TextView productCountView;
    private View minusView, addView;

    private TextView productNameView;
    private TextView shopNameView;
    private ImageView itemImage;
    private TextView productPriceView;
    private View buyView;
    private View couponContainer;
    private TextView billTypeView;
    private TextView billTitleView;
    private TextView billContentView;
    private EditText remarkView;
    private RadioButton fullpayView;
    private RadioButton depositView;
    private TextView couponCountView;
    private TextView couponView;
    private ToggleButton checkBalanceView;
    private TextView balanceDescView;
    private TextView totalPayView;
    private TextView totalProductPriceView;
    private TextView totalCouponView;
    private TextView totalBalanceView;
    private TextView totalCouponDiscountView;

    /**
     * Null until the pay-info response has been parsed. While it is null, coupon picking and
     * submit do nothing and changePayment only records the type.
     */
    private OServiceCustBody.BuyToPayResp payInfoResp;

    private String conditionUuid = "";
    private String productUuid = "";
    private String storeUuid = "";
    private long regionId = 0;
    /**
     * Unit price for the current payment type: the product price for full pay (2) or the deposit
     * for deposit pay (1).
     */
    private double productPriceOrBail = 0;
    private double totalPrice = 0;
    /**
     * Amount still to pay after coupons and balance. It is kept in step with usedCoupon and
     * usedBalance so each deduction can be released by adding it back.
     */
    private double totalPayPrice = 0;
    private double userBalance = 0;
    private double usedBalance = 0;
    private double usedCoupon = 0;
    private double couponBalance = 0;

    /**
     * 2 means full payment and 1 means deposit; submit sends it as the string "2" or "1".
     */
    private int payType = 2;
    /**
     * Kept between 1 and 99 by the minus and add buttons and by the edit dialog's listener.
     */
    private int productCount = 1;
    private String cardIds = "";
    /**
     * Sent unchanged with every order.
     */
    private String ifBill = "1";
    private String billTitle = "";
    private String billContent = "";
    private String remark = "";
    private List<OServiceCustBody.Card> selectedCards;

    public static void startActivity(Context from, String conditionUuid, String productUuid, String storeUuid, long regionId) {
        Intent intent = new Intent(from, ServiceConfirmOrderActivity.class);
        intent.putExtra("condition_uuid", conditionUuid);
        intent.putExtra("product_uuid", productUuid);
        intent.putExtra("store_uuid", storeUuid);
        intent.putExtra("region_id", regionId);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_act_confirm_order);
        findViewById(R.id.id_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        conditionUuid = getIntent().getStringExtra("condition_uuid");
        productUuid = getIntent().getStringExtra("product_uuid");
        storeUuid = getIntent().getStringExtra("store_uuid");
        regionId = getIntent().getLongExtra("region_id", 0);

        ((TextView) findViewById(R.id.id_title)).setText("确认订单");

        itemImage = (ImageView) findViewById(R.id.item_image);
        productNameView = (TextView) findViewById(R.id.item_name);
        shopNameView = (TextView) findViewById(R.id.item_location);
        productPriceView = (TextView) findViewById(R.id.item_price);
        productCountView = (TextView) findViewById(R.id.product_count);
        couponContainer = findViewById(R.id.coupon_container);
        minusView = findViewById(R.id.minus);
        addView = findViewById(R.id.add);

        billTypeView = (TextView) findViewById(R.id.bill_type);
        billContentView = (TextView) findViewById(R.id.bill_content);
        billTitleView = (TextView) findViewById(R.id.bill_title);
        remarkView = (EditText) findViewById(R.id.remark);

        fullpayView = (RadioButton) findViewById(R.id.fullpay);
        depositView = (RadioButton) findViewById(R.id.deposite);
        couponCountView = (TextView) findViewById(R.id.coupon_count);
        couponView = (TextView) findViewById(R.id.coupon);
        checkBalanceView = (ToggleButton) findViewById(R.id.balance_toggle_button);
        balanceDescView = (TextView) findViewById(R.id.balance_desc);

        totalPayView = (TextView) findViewById(R.id.total_pay);
        totalProductPriceView = (TextView) findViewById(R.id.total_product_price);
        totalCouponView = (TextView) findViewById(R.id.total_product_discount);
        totalBalanceView = (TextView) findViewById(R.id.total_balance);
        totalCouponDiscountView = (TextView) findViewById(R.id.total_coupon_discount);

        buyView = findViewById(R.id.pay);

        findViewById(R.id.bill_container).setOnClickListener(this);
        buyView.setOnClickListener(this);
        productCountView.setOnClickListener(this);
        fullpayView.setOnClickListener(this);
        depositView.setOnClickListener(this);
        minusView.setOnClickListener(this);
        addView.setOnClickListener(this);
        couponContainer.setOnClickListener(this);

        // Every toggle change goes through changeBalancePay, including the programmatic
        // setChecked(false) in changePayment.
        checkBalanceView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                changeBalancePay(isChecked);
            }
        });
        // Requests start only after every view is bound, because the response handlers write into
        // these views.
        requestForInfo();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.minus:
                // Refuses to go below 1, so with the add check the count stays within 1 to 99.
                if (productCount < 2) {
                    showShortToast("数量不能小于0");
                } else {
                    productCount--;
                    changeCount();
                }
                break;
            case R.id.product_count:
                editProductCount();
                break;
            case R.id.add:
                if (productCount > 98) {
                    showShortToast("数量不能大于99");
                } else {
                    productCount++;
                    changeCount();
                }
                break;
            case R.id.bill_container:
                // The current invoice title and content are passed so the editor can show them,
                // and the result comes back under request code 200.
                Intent intent = new Intent(this, ActWealEditTickets.class);
                intent.putExtra("name", billTitle);
                intent.putExtra("detail", billContent);
                startActivityForResult(intent, 200);
                break;
            case R.id.fullpay:
                changePayment(2);
                break;
            case R.id.deposite:
                changePayment(1);
                break;
            case R.id.coupon_container:
                if (payInfoResp != null) {
                    // The response's cards are copied into an ArrayList to match the picker's
                    // parameter type, and the picked subset returns under request code 100.
                    PickCouponActivity.startActivityForResult(new ArrayList<OServiceCustBody.Card>(payInfoResp.getCardListList()), this, 100);
                }
                break;
            case R.id.pay:
                submit();
                break;
            default:
                break;
        }
    }

    private void changeCount() {
        productCountView.setText(String.valueOf(productCount));
        // The base total is recomputed from the count, then the picked coupons and the balance are
        // applied again, each capped at what is still payable. Count 3 at 100, with 50 in coupons
        // and 20 in balance, gives 230.
        totalPrice = productCount * productPriceOrBail;
        totalPayPrice = totalPrice - usedCoupon - usedBalance;
        // Releasing the balance before the coupon step means coupons are sized against the amount
        // without balance, so coupons take priority over balance.
        changeBalancePay(false);
        if (!ListUtils.isEmpty(selectedCards)) {
            changeCouponPay();
        }
        // Balance is re-applied only if the toggle is on, and then it is capped at what remains
        // after coupons.
        changeBalancePay(checkBalanceView.isChecked());
        totalPayView.setText("￥" + StringFormatUtils.getFormatedDoubleString(totalPayPrice));
    }

    /**
     * Switching between full pay (2) and deposit (1) reprices from the first cart and drops every
     * coupon and balance deduction, so the user has to choose them again.
     */
    private void changePayment(int type) {
        payType = type;
        if (payInfoResp != null) {
            OServiceCustBody.Cart cart = payInfoResp.getCartList(0);
            if (payType == 1) {
                productPriceOrBail = cart.getProdBail();
                totalPrice = productCount * productPriceOrBail;
                totalPayPrice = totalPrice;
                // Coupons are offered only for full payment.
                couponContainer.setVisibility(View.GONE);
            } else {
                productPriceOrBail = cart.getProdPrice();
                totalPrice = productCount * productPriceOrBail;
                totalPayPrice = totalPrice;
                couponContainer.setVisibility(View.VISIBLE);
            }
            //余额和优惠券置为初始状态
            usedBalance = 0;
            usedCoupon = 0;
            selectedCards = null;
            // usedBalance is zeroed before this call, so the listener's changeBalancePay(false)
            // adds nothing back into the freshly set totalPayPrice.
            checkBalanceView.setChecked(false);
            couponView.setText("未使用创业券");
            totalBalanceView.setText("-￥" + StringFormatUtils.getFormatedDoubleString(usedBalance));
            totalPayView.setText("￥" + StringFormatUtils.getFormatedDoubleString(totalPayPrice));
            totalProductPriceView.setText("￥" + StringFormatUtils.getFormatedDoubleString(totalPrice));
            totalPayView.setText("￥" + StringFormatUtils.getFormatedDoubleString(totalPayPrice));
            totalCouponView.setText("-￥" + StringFormatUtils.getFormatedDoubleString(usedCoupon));

            //更新UI
           if (usedCoupon == 0) {
                totalCouponDiscountView.setVisibility(View.GONE);
            } else {
                totalCouponDiscountView.setVisibility(View.VISIBLE);
                totalCouponDiscountView.setText("(创业券减￥" + StringFormatUtils.getFormatedDoubleString(usedCoupon)+")");
            }
            productPriceView.setText("￥" + StringFormatUtils.getFormatedDoubleString(productPriceOrBail));
        }
    }

    private void editProductCount() {
        // The listener checks the range 1 to 99 again itself. An out-of-range value from the
        // dialog only shows a toast and leaves the count as it was.
        EditNumberDialog dialog = new EditNumberDialog(ServiceConfirmOrderActivity.this, productCount, 99, 1, new EditNumberDialog.EditNumberDialogListener() {
            @Override
            public void onEditFinish(int count) {
                if (count < 1) {
                    showShortToast("数量不能小于1");
                } else if (count > 99) {
                    showShortToast("数量不能大于99");
                } else {
                    productCount = count;
                    changeCount();
                }
            }
        });
        dialog.show();
    }

    private void submit() {
        remark = remarkView.getText().toString();
        cardIds = "";
        // The remark is required and must be 1 to 50 characters. Nothing is sent until pay info has
        // arrived.
        if (TextUtils.isEmpty(remark)) {
            showShortToast("订单备注必填");
        } else if (remark.length() > 50) {
            showShortToast("订单备注不能超过50个字");
        } else if (payInfoResp != null) {
            // Ids are joined with a leading comma that is then cut off: cards 7 and 12 give
            // ",7,12", then "7,12". With no cards cardIds stays "".
            if (!ListUtils.isEmpty(selectedCards)) {
                for (OServiceCustBody.Card card : selectedCards) {
                    cardIds += "," + String.valueOf(card.getCardId());
                }
            }
            if (cardIds.length() > 1) {
                cardIds = cardIds.substring(1);
            }
            // Only the first cart's uuid is sent, together with the current count, and usedBalance
            // is sent as the balance amount.
            ServiceHttpClient.submitOrder(OServiceCustBody.Cart.newBuilder().setUuId(payInfoResp.getCartList(0).getUuId()).setCartNum(productCount).build(), String.valueOf(payType), cardIds, usedBalance, ifBill, billTitle, billContent, remark, new SubmitOrderHttpListener());
        }
    }

    private void requestForInfo() {
        // A store uuid of "-1" selects getPayInfoForStore, which also sends the store uuid.
        if("-1".equals(storeUuid)){
            ServiceHttpClient.getPayInfoForStore(conditionUuid,productUuid,storeUuid,regionId, new RequestPayInfoHandler());
        }else{
            ServiceHttpClient.getPayInfo(conditionUuid, productUuid, regionId, new RequestPayInfoHandler());
        }
        // Runs alongside the pay-info request, and neither request waits for the other.
        PaymentHttpClient.getUserAccount(PaymentStub.CurrencyType.CNY, new FetchAccountHandler());
    }

    private void showData(OServiceCustBody.BuyToPayResp payInfoResp) {
        this.payInfoResp = payInfoResp;
        // An empty cart list ends the screen, because every later step reads cart 0.
        if (ListUtils.isEmpty(payInfoResp.getCartListList())) {
            showShortToast("立即购买失败");
            finish();
            return;
        }
        int cardCount = payInfoResp.getCardListCount();
        OServiceCustBody.PayInfo payInfo = payInfoResp.getPayInfo();
        String finalPayType = payInfo.getFinalPayType();
        OServiceCustBody.Cart cart = payInfoResp.getCartList(0);
        // payType is still 2 here unless the user tapped deposit before this response arrived.
        if (payType == 1) {
            productPriceOrBail = cart.getProdBail();
        } else {
            productPriceOrBail = cart.getProdPrice();
        }
        // Totals start from the server's full amount rather than count times unit price.
        // changeCount and changePayment later replace them with local values.
        totalPrice = payInfo.getOrgFullAmount();
        totalPayPrice = payInfo.getOrgFullAmount();
        if (cart != null) {
            productNameView.setText(cart.getProdName() == null ? "" : cart.getProdName());
            // The full product price is shown here even in deposit mode.
            productPriceView.setText("￥" + StringFormatUtils.getFormatedDoubleString(cart.getProdPrice()));
            shopNameView.setText(cart.getStoreName() == null ? "" : cart.getStoreName());
            UniImageLoader.displayImage(cart.getProdImg(), itemImage);
        }
        couponCountView.setText(String.valueOf(cardCount) + "张优惠券");
        // A final pay type of "2" hides the deposit option and forces full payment.
        if ("2".equals(finalPayType)) {
            depositView.setVisibility(View.GONE);
            payType = 2;
        }
        totalProductPriceView.setText("￥" + StringFormatUtils.getFormatedDoubleString(totalPrice));
        // This discount is the server's value, shown without formatting.
        totalCouponView.setText("-￥" + payInfo.getDisFullAmount());
        totalBalanceView.setText("-￥0");
        totalCouponDiscountView.setVisibility(View.GONE);
        totalPayView.setText("￥" + StringFormatUtils.getFormatedDoubleString(totalPayPrice));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results, or results with no data, leave coupons and invoice as they were.
        if (resultCode == RESULT_OK && null != data) {
            switch (requestCode) {
                case 100:
                    // The new picks replace any earlier selection as a whole.
                    selectedCards = (List<OServiceCustBody.Card>) data.getSerializableExtra("picked_cards");
                    // Coupons are applied to whatever is still payable at this point, which
                    // already has any balance taken off.
                    changeCouponPay();
                    break;
                case 200:
                    billTitle = data.getStringExtra("name");
                    billContent = data.getStringExtra("detail");
                    // The invoice rows stay hidden until a title and content have been returned
                    // once.
                    billTypeView.setVisibility(View.VISIBLE);
                    billTitleView.setVisibility(View.VISIBLE);
                    billContentView.setVisibility(View.VISIBLE);
                    billTypeView.setText("普通发票");
                    billTitleView.setText(billTitle);
                    billContentView.setText(billContent);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * When checked, the balance covers as much as it can. With 230 payable and a balance of 50,
     * usedBalance becomes 50 and 180 remains. With a balance of 500, usedBalance becomes 230 and 0
     * remains. The checked branch assumes no balance is in use yet; changeCount calls this with
     * false before re-applying.
     */
    private void changeBalancePay(boolean isChecked) {
        if (isChecked) {
            // 选择了余额支付
            if (totalPayPrice > userBalance) {
                usedBalance = userBalance;
                totalPayPrice -= userBalance;
            } else {
                usedBalance = totalPayPrice;
                totalPayPrice = 0;
            }
        } else {
            // Unchecking returns the used balance to the payable amount and clears it.
            totalPayPrice += usedBalance;
            usedBalance = 0;
            totalBalanceView.setText("-￥0");
        }
        totalBalanceView.setText("-￥" + StringFormatUtils.getFormatedDoubleString(usedBalance));
        totalPayView.setText("￥" + StringFormatUtils.getFormatedDoubleString(totalPayPrice));
    }

    /**
     * Releases the current coupon deduction, then applies the selected cards' summed usable
     * balances, capped at what is payable. With 230 payable and cards worth 30 and 20, usedCoupon
     * becomes 50 and 180 remains. With cards worth 300, usedCoupon becomes 230 and 0 remains.
     */
    private void changeCouponPay() {
        totalPayPrice += usedCoupon;
        usedCoupon = 0;

        // With nothing left to pay, the selection is dropped and the totals are left untouched.
        if (totalPayPrice == 0) {
            selectedCards = null;
            couponView.setText("未使用");
        } else {
            // An empty selection leaves usedCoupon at 0, and the screen then shows 0 deducted.
            if (!ListUtils.isEmpty(selectedCards)) {
                couponBalance = 0;
                for (OServiceCustBody.Card card : selectedCards) {
                    couponBalance += card.getCanUesBal();
                }
                if (totalPayPrice > couponBalance) {
                    usedCoupon = couponBalance;
                    totalPayPrice -= usedCoupon;
                } else {
                    usedCoupon = totalPayPrice;
                    totalPayPrice = 0;
                }
            }
            couponView.setText("已经抵用" + StringFormatUtils.getFormatedDoubleString(usedCoupon) + "元");
            totalPayView.setText("￥" + StringFormatUtils.getFormatedDoubleString(totalPayPrice));
            totalCouponView.setText("-￥" + StringFormatUtils.getFormatedDoubleString(usedCoupon));
            if (usedCoupon == 0) {
                totalCouponDiscountView.setVisibility(View.GONE);
            } else {
                totalCouponDiscountView.setVisibility(View.VISIBLE);
                totalCouponDiscountView.setText("(创业券减￥" + StringFormatUtils.getFormatedDoubleString(usedCoupon)+")");
            }
        }
    }

    private class RequestPayInfoHandler extends ServiceHttpResponseHandler {

        @Override
        protected void onReturnSuccess(ByteString body) {
            try {
                // If parsing fails, the stack trace is printed and payInfoResp keeps its previous
                // value, so no product is shown.
                payInfoResp = OServiceCustBody.BuyToPayResp.parseFrom(body);
                showData(payInfoResp);

            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }

    }

    private class SubmitOrderHttpListener extends SuperServiceHttpResponseHandler {
        @Override
        protected void onReturnSuccess(Object body) {
            OServiceCustBody.SaveOrderResp resp = (OServiceCustBody.SaveOrderResp) body;
            // A zero amount due means coupons and balance covered the order, so the cashier is
            // skipped. Full pay and deposit lead to different success screens.
            if(resp.hasMoney() && resp.getMoney() == 0) {
                showShortToast("支付成功");
                if (payType == 2) {
                    startActivity(ServiceOrderSuccessActivity.class);
                } else {
                    startActivity(ServiceOrderPartSuccessActivity.class);
                }
                finish();
            }else {
                // Otherwise the cashier is opened with the pay number and the amount due. Where it
                // returns to afterwards depends on full pay or deposit.
                if (payType == 2) {
                    CashierActivity.startActivity(ServiceConfirmOrderActivity.this, resp.getPayNo(), resp.getMoney(), CashierActivity.JUMP_TO_SERVICE_ORDER_LIST);
                } else {
                    CashierActivity.startActivity(ServiceConfirmOrderActivity.this, resp.getPayNo(), resp.getMoney(), CashierActivity.JUMP_TO_SERVICE_ORDER_PART_LIST);
                }
                finish();
            }
        }
        @Override
        protected Class getClazz() {
            // onReturnSuccess casts its body to this same type.
            return OServiceCustBody.SaveOrderResp.class;
        }

        @Override
        public void onStart() {

        }
    }

    /**
     * These fields are shared by every FetchAccountHandler instance, so retries stop once any
     * response has stored a balance.
     */
    private boolean balanceFetched = false;
    private int retryTimes = 0;

    private class FetchAccountHandler implements BaseHttpResponseListener {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(byte[] responseBody) {
            PaymentFrame.Package resPackage = OrderPBUtil.getResponsePackage(responseBody);
            if (resPackage != null) {
                PaymentStub.CmdChargeApiFetchAccountResp fetchResp = OrderPBUtil.parseResponseToSubObj(resPackage.getPackageExtData(),
                        PaymentStub.CmdChargeApiFetchAccountResp.class);
                // A balance is stored only when the package parses, its status is SUCCESS and an
                // account is present.
                if (fetchResp != null && resPackage.getStatus() == PaymentFrame.CMDResultStatus.SUCCESS) {
                    if (fetchResp.getAccount() != null) {
                        balanceFetched = true;
                        // The new balance is not applied to the totals here; it takes effect the
                        // next time the toggle or the count changes.
                        userBalance = (float) fetchResp.getAccount().getBalance();
                        balanceDescView.setText(StringFormatUtils.getFormatedDoubleString(userBalance)); //设置账户余额
                    }
                }
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
        }

        @Override
        public void onFinish() {
            // Each onFinish that finds no balance yet starts a new request until retryTimes
            // reaches 5, so at most five retries follow the first request.
            if (balanceFetched == false) { //当前页面默认每页都展示用户余额,展示时需要获取,用户没有开通过账户时，需要重新尝试获取
                if (retryTimes < 5) { // 重试5次
                    retryTimes++;
                    PaymentHttpClient.getUserAccount(PaymentStub.CurrencyType.CNY, new FetchAccountHandler());
                }
            }
        }
    }
}
