/*
 * The screen reads a main type and optional product JSON from its intent and fills the form when
 * editing. It then loads the second types for that main type into the spinner. Confirm checks the
 * fields, uploads them with the chosen second type and, on a status-0 answer, stores the submitted
 * values in mResult and finishes; onDestroy posts that result. Spinner positions index into
 * mSecondTypes, so submitting only works after requestTypes has succeeded.
 */
package com.galrevel.app.manager

import android.content.Context
import android.content.Intent
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner

import com.allen.library.RxHttpUtils
import com.allen.library.interceptor.Transformer
import com.galrevel.R
import com.galrevel.app.common.AppObserver
import com.galrevel.app.main.api.ApiService
import com.galrevel.app.model.manager.ManagerSellerProduce
import com.galrevel.app.model.manager.ManagerTypeList
import com.galrevel.app.model.manager.ProductTypeListItem
import com.galrevel.app.model.manager.ProuctListItem
import com.galrevel.app.utils.ToastUtils
import com.google.gson.Gson
import com.leo.baseui.ui.BaseActivity
import org.greenrobot.eventbus.EventBus

/**
 * Adds a product, or re-submits an existing one when started with its JSON. The main type is the
 * extra KEY_TYPE; the second type is picked from getManagerTypeList(main type).
 */
class AddGoodsActivity : BaseActivity() {

    /**
     * Main type from KEY_TYPE, 0 when absent. It is sent with both the type-list request and the
     * upload, and is stored as both mainType and type in the result.
     */
    private var mType = 0
    /**
     * Null when adding. When editing it supplies the initial form values and the productId and
     * saleStatus of the result.
     */
    private var mItem: ProuctListItem? = null
    /**
     * Empty until requestTypes succeeds. The spinner's entries are built from it in the same
     * order, so a spinner position is an index into this list.
     */
    private var mSecondTypes: List<ProductTypeListItem> = listOf()
    /**
     * Set only after a successful upload. A screen left without success therefore posts nothing in
     * onDestroy.
     */
    private var mResult: ProuctListItem? = null

    private lateinit var spType: Spinner
    private lateinit var etName: EditText
    private lateinit var etImage: EditText
    private lateinit var etPurchasePrice: EditText
    private lateinit var etMarketPrice: EditText

    override fun getLayoutId(): Int {
        return R.layout.activity_add_goods
    }

    override fun init() {
        mType = intent.getIntExtra(KEY_TYPE, 0)
        // Without KEY_DATA, mItem stays null, which selects add mode for the title, the prefill
        // and the result.
        intent.getStringExtra(KEY_DATA)?.let { mItem = Gson().fromJson(it, ProuctListItem::class.java) }
        getToolbar().setTitle(if (mItem == null) "添加商品" else "编辑商品")
        spType = findViewById(R.id.spType)
        etName = findViewById(R.id.etName)
        etImage = findViewById(R.id.etImage)
        etPurchasePrice = findViewById(R.id.etPurchasePrice)
        etMarketPrice = findViewById(R.id.etMarketPrice)
        mItem?.let {
            etName.setText(it.productName)
            etImage.setText(it.imagePath)
            etPurchasePrice.setText(it.purchasePrice.toString())
            etMarketPrice.setText(it.marketPrice.toString())
        }
        findViewById<Button>(R.id.btConfirm).setOnClickListener { submit() }
        // Requested after the views are bound, because success writes to spType.
        requestTypes()
    }

    private fun requestTypes() {
        RxHttpUtils.createApi(ApiService::class.java).getManagerTypeList(mType)
                .compose(Transformer.switchSchedulers())
                .subscribe(object : AppObserver<ManagerTypeList>() {
                    override fun success(t: ManagerTypeList?) {
                        // A null answer gives an empty list, which leaves the spinner empty, so
                        // submit refuses every attempt.
                        mSecondTypes = t?.productTypeList ?: listOf()
                        spType.adapter = ArrayAdapter(this@AddGoodsActivity,
                                android.R.layout.simple_spinner_item, mSecondTypes.map { it.typeName })
                        // When editing, the product's own second type is preselected.
                        mItem?.let { item ->
                            val index = mSecondTypes.indexOfFirst { it.typeId == item.secondType }
                            // If the product's secondType is not in the list, indexOfFirst gives
                            // -1 and the spinner keeps its default entry.
                            if (index >= 0) spType.setSelection(index)
                        }
                    }

                    // mSecondTypes keeps its old value, empty at first, so submit then shows the
                    // incomplete-form toast.
                    override fun onError(message: String?) {
                        ToastUtils.showToast("分类获取失败")
                    }
                })
    }

    private fun submit() {
        val name = etName.text.toString()
        val image = etImage.text.toString()
        val purchasePrice = etPurchasePrice.text.toString()
        val marketPrice = etMarketPrice.text.toString()
        // Spinner reports -1 when it has no items; the range check below catches that and any
        // stale position.
        val position = spType.selectedItemPosition
        // The image path is not required and is sent even when empty. Prices are checked only for
        // being non-empty, not for being numbers.
        if (position < 0 || position >= mSecondTypes.size || name.isEmpty() || purchasePrice.isEmpty() || marketPrice.isEmpty()) {
            ToastUtils.showToast("请填写完整")
            return
        }
        val secondType = mSecondTypes[position].typeId
        // Both prices go out as the typed strings; only the local result parses them.
        RxHttpUtils.createApi(ApiService::class.java)
                .uploadShopProduct(mType, secondType, name, image, purchasePrice, marketPrice)
                .compose(Transformer.switchSchedulers())
                .subscribe(object : AppObserver<ManagerSellerProduce>() {
                    override fun success(t: ManagerSellerProduce?) {
                        // Only status 0 counts as success. Any other status or a null body shows
                        // the failure toast and keeps the screen open for another try.
                        if (t != null && t.status == 0) {
                            ToastUtils.showToast("提交成功")
                            // A new product gets productId "" and saleStatus false; when editing,
                            // both come from mItem. A price that does not parse becomes 0.0:
                            // "12,5" is stored as 0.0 although the server received "12,5".
                            mResult = ProuctListItem(productId = mItem?.productId ?: "", imagePath = image,
                                    purchasePrice = purchasePrice.toDoubleOrNull() ?: 0.0,
                                    marketPrice = marketPrice.toDoubleOrNull() ?: 0.0,
                                    mainType = mType, secondType = secondType, productName = name,
                                    saleStatus = mItem?.saleStatus ?: false, type = mType)
                            // finish leads to onDestroy, which posts mResult.
                            finish()
                        } else {
                            ToastUtils.showToast("提交失败")
                        }
                    }

                    override fun onError(message: String?) {
                        ToastUtils.showToast("网络失败")
                    }
                })
    }

    /**
     * FragmentBusineList listens only while resumed, and it is paused while this screen is on top.
     * The event is therefore posted here, after the list screen has resumed.
     */
    override fun onDestroy() {
        super.onDestroy()
        mResult?.let { EventBus.getDefault().post(it) }
    }

    companion object {
        private const val KEY_TYPE = "type"
        private const val KEY_DATA = "data"

        /**
         * Add mode: no KEY_DATA is put, so init leaves mItem null.
         */
        fun start(context: Context, type: Int) {
            val starter = Intent(context, AddGoodsActivity::class.java)
            starter.putExtra(KEY_TYPE, type)
            context.startActivity(starter)
        }

        /**
         * Edit mode: the JSON must be a ProuctListItem in Gson form, because init parses it back
         * into that class.
         */
        fun start(context: Context, prouctListItemJson: String, type: Int) {
            val starter = Intent(context, AddGoodsActivity::class.java)
            starter.putExtra(KEY_DATA, prouctListItemJson)
            starter.putExtra(KEY_TYPE, type)
            context.startActivity(starter)
        }
    }
}
