/*
 * Parses orders, one at a time or from a "list" array, into flat objects holding order, store,
 * buyer, money, delivery, payment and refund data. Each order's "goods" array becomes ItemCart
 * objects carrying only the line fields, and the nested "refund" object fills the refund fields.
 * Every time field is multiplied by 1000 while parsing. status holds the raw code, which can be
 * compared with the STATUS_ constants.
 */
package com.galvebex.healthaide.mall.entity;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Status codes rise in steps of ten, from cancelled at 10 to finished at 50. The status field
 * keeps the raw number, so a code outside these five is stored unchanged.
 */
public class ItemOrder extends JsonParserBase {
    /**
     * 已取消
     */
    public static final int STATUS_CANCELED = 10;
    /**
     * 待付款
     */
    public static final int STATUS_PAYING = 20;
    /**
     * 待配送
     */
    public static final int STATUS_PRE_SHIPPING = 30;
    /**
     * 配送中
     */
    public static final int STATUS_SHIPPING = 40;
    /**
     * 已完成
     */
    public static final int STATUS_FINISHED = 50;

    //    订单id	Int	√
    public int orderId;
    //订单号	String	√
    public String orderSn;
    //订单名称	String	√
    public String orderName;
    //商店id	Int	√
    public int storeId;
    //商店名	String	√
    public String storeName;
    //商店电话	String	√
    public String storePhone;
    //购买者id	Int	√
    public int buyerId;
    //购买者名	String	√
    public String buyerName;
    //总金额	Float	√
    public double totalAmount;
    //运费	Float	√
    public double freight;
    //商品费用	Float	√
    public double goodsAmount;
    //总折扣	Float	√
    public double totalDiscount;
    //买家留言	String	√
    public String buyerMessage;
    //地址信息	String	√
    public String addressString;
    //接收用户名	String	√
    public String receiveUsername;
    //接收电话	String	√
    public String receivePhone;
    //状态	Number	√
    public int status;
    //状态名称	String	√
    public String statusName;
    //取消原因	String	√
    public String cancelReason;
    //取消时间	Numer	√
    public long cancelTime;
    //更新时间	Numer	√
    public long updateTime;
    //物流公司	String	√
    public String shippingCom;
    //物流公司名字	String	√
    public String shippingComName;
    //物流单号	String	√
    public String shippingNum;
    //物流跟踪地址	String	√
    public String shippingViewUrl;
    //下单时间	Numer	√
    public long insertTime;
    //收货时间	Numer	√
    public long receiveTime;
    //发货时间	Numer	√
    public long shippingTime;
    //支付编号	String	√
    public String paySn;
    //支付方式类型	String	√
    public String payType;
    //支付方式类型名称	String	√
    public String payTypeName;
    //支付时间	Numer	√
    public long payTime;
    //支付状态	String	√
    public String payStatus;
    //商品列表	String	√
    public List<ItemCart> goodsItems;
//    退款单id	Numer	√
    public int refundId;
//    退款状态id	Numer	√
    public int refundStatusId;
//    退款状态名称	String	√
    public String refundStatusName;
//    退款金额	Float	√
    public double refundAmount;

    /**
     * Delegates each array element to parserSingle, so an exception from any element ends the
     * whole call and no list is returned.
     */
    public static List<ItemOrder> parserList(JSONObject jsonObject) throws JSONException {
        JSONArray jsonArray = getJSONArray(jsonObject, "list");
        List<ItemOrder> orders = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            orders.add(parserSingle(jsonArray.getJSONObject(i)));
        }

        return orders;
    }

    public static ItemOrder parserSingle(JSONObject jsonObject) throws JSONException {
        ItemOrder item = new ItemOrder();
        item.orderId = getInt(jsonObject, "id");
        item.orderSn = getString(jsonObject, "orderSn");
        item.orderName = getString(jsonObject, "orderName");
        item.storeId = getInt(jsonObject, "storeId");
        item.storeName = getString(jsonObject, "storeName");
        item.storePhone = getString(jsonObject, "storePhone");
        item.buyerId = getInt(jsonObject, "buyerId");
        item.buyerName = getString(jsonObject, "buyerName");
        item.totalAmount = getDouble(jsonObject, "totalAmount");
        item.freight = getDouble(jsonObject, "freight");
        item.goodsAmount = getDouble(jsonObject, "goodsAmount");
        item.totalDiscount = getDouble(jsonObject, "totalDicount");
        item.buyerMessage = getString(jsonObject, "buyerMessage");
        item.addressString = getString(jsonObject, "addressString");
        item.receiveUsername = getString(jsonObject, "receiveUsername");
        item.receivePhone = getString(jsonObject, "receivePhone");
        // The raw code is kept rather than mapped to an enum as ItemCart does; statusName carries
        // the label given in the JSON.
        item.status = getInt(jsonObject, "status");
        item.statusName = getString(jsonObject, "statusName");
        item.cancelReason = getString(jsonObject, "cancelReason");
        // The field holds the JSON number times 1000, e.g. 1,600,000,000 becomes
        // 1,600,000,000,000, and a zero stays zero. The same scaling applies to every time field
        // below.
        item.cancelTime = getLong(jsonObject, "cancelTime") * 1000;
        item.updateTime = getLong(jsonObject, "updateTime") * 1000;
        item.shippingCom = getString(jsonObject, "shippingCom");
        item.shippingComName = getString(jsonObject, "shippingComName");
        item.shippingNum = getString(jsonObject, "shippingNum");
        item.shippingViewUrl = getString(jsonObject, "shippingViewUrl");
        item.insertTime = getLong(jsonObject, "insertTime") * 1000;
        item.receiveTime = getLong(jsonObject, "receiveTime") * 1000;
        item.shippingTime = getLong(jsonObject, "shippingTime") * 1000;
        item.paySn = getString(jsonObject, "paySn");
        item.payType = getString(jsonObject, "payType");
        item.payTypeName = getString(jsonObject, "payTypeName");
        item.payTime = getLong(jsonObject, "payTime") * 1000;
        item.payStatus = getString(jsonObject, "payStatus");

        JSONArray goodsArray = getJSONArray(jsonObject, "goods");

        item.goodsItems = new ArrayList<>();
        for (int i = 0; i < goodsArray.length(); i++) {
            // Order lines reuse ItemCart but set only goods id, variant, name, price, count and
            // image. cartId, storeId, allowMaxNum and status stay at their defaults, and isChecked
            // stays true.
            ItemCart goods = new ItemCart();
            JSONObject goodsObject = goodsArray.getJSONObject(i);
            goods.goodsId = getInt(goodsObject, "goodsId");
            // Variant fields are read from "goodsAttributeId" and "goodsAttributeName", unlike the
            // cart parser's "attributeId" and "attributeName" keys.
            goods.attributeId = getInt(goodsObject, "goodsAttributeId");
            goods.attributeName = getString(goodsObject, "goodsAttributeName");
            goods.goodsName = getString(goodsObject, "goodsName");
            goods.goodsPrice = getDouble(goodsObject, "goodsPrice");
            goods.goodsCount = getInt(goodsObject, "goodsNum");
            goods.goodsImage = getString(goodsObject, "goodsImage");
            item.goodsItems.add(goods);
        }

        // Refund data sits in a nested object. Its "status" and "statusName" fill the refund
        // fields and do not touch the order's own status.
        JSONObject refundObject = getJSONObject(jsonObject, "refund");
        item.refundId = getInt(refundObject, "refundId");
        item.refundStatusId = getInt(refundObject, "status");
        item.refundStatusName = getString(refundObject, "statusName");
        item.refundAmount = getDouble(refundObject, "amount");

        return item;
    }
}
