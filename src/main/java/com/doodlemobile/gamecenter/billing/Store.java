package com.doodlemobile.gamecenter.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.doodlemobile.gamecenter.billing.util.IabHelper;
import com.doodlemobile.gamecenter.billing.util.IabResult;
import com.doodlemobile.gamecenter.billing.util.Inventory;
import com.doodlemobile.gamecenter.billing.util.Purchase;
import com.doodlemobile.gamecenter.cache.DGlobalPrefences;
import com.doodlemobile.gamecenter.fullscreen.Resources;

public class Store {
	IabHelper mHelper;
    private boolean supportInAppBilling = false;
    private boolean debugLogging = true;
    private Goods[] goodsArray;
    private boolean purchased = false;
    
    String base64EncodedPublicKey;
    
    Activity mainActivity;
    
    private Handler billingHandler;
    
    private static final String KEY_HAS_PURCHASED = "has-purchased";
    private static final String Pref_Location = "store";
    final static private String TAG = "DoodleStore";
    private static final int RC_REQUEST = 10001;
    
    public Store(String base64EncodedPublicKey, Goods... goodses) {
		this.base64EncodedPublicKey = base64EncodedPublicKey;
		goodsArray = goodses.clone();
		
		billingHandler = new Handler(){
			public void handleMessage(Message msg) {
				int whichGoods = msg.what;
				buy(goodsArray[whichGoods]);
			}
		};
	}
    
    public Handler getBillingHandler(){
    	return billingHandler;
    }
    
    public void setDebugLogging(boolean showLog){
    	debugLogging = showLog;
    }
    
    public void onCreate(Activity activity){
    	mainActivity = activity;
    	
    	SharedPreferences sp = activity.getSharedPreferences(Pref_Location, Context.MODE_PRIVATE);
    	purchased = sp.getBoolean(KEY_HAS_PURCHASED, false);
    	
    	/* base64EncodedPublicKey should be YOUR APPLICATION'S PUBLIC KEY
         * (that you got from the Google Play developer console). This is not your
         * developer public key, it's the *app-specific* public key.
         *
         * Instead of just storing the entire literal string here embedded in the
         * program,  construct the key at runtime from pieces or
         * use bit manipulation (for example, XOR with some other string) to hide
         * the actual key.  The key itself is not secret information, but we don't
         * want to make it easy for an attacker to replace the public key with one
         * of their own and then fake messages from the server.
         */

        // Create the helper, passing it our context and the public key to verify signatures with
        Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(activity, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(debugLogging);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        try{
	        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	            public void onIabSetupFinished(IabResult result) {
	                Log.d(TAG, "Setup finished.");
	
	                if (!result.isSuccess()) {
	                    return;
	                }
	
	                // Have we been disposed of in the meantime? If so, quit.
	                if (mHelper == null){ 
	                	return;
	                }
	
	                supportInAppBilling = true;
	                
	                // IAB is fully set up. Now, let's get an inventory of stuff we own.
	                Log.d(TAG, "Setup successful. Querying inventory.");
	                try{
	                	mHelper.queryInventoryAsync(mGotInventoryListener);
	                }catch(IllegalStateException e){
	                	e.printStackTrace();
	                }
	            }
	        });
        }catch(IllegalStateException e){
        	e.printStackTrace();
        }
    }
    
    public void buy(Goods goods){
    	if(!supportInAppBilling)
    		complain("Not support, sorry!");
    	else{
    		Log.d(TAG, "Buy start.");
    		String payload = goods.getSku();
    		try{
    			mHelper.launchPurchaseFlow(mainActivity, goods.getSku(), RC_REQUEST, 
    				mPurchaseFinishedListener, payload);
    		}catch(IllegalStateException e){
    			e.printStackTrace();
    		}
    	}
    }
    
    public void queryInventory(){ mHelper.queryInventoryAsync(mGotInventoryListener); }
    
    public boolean onActivityResult(int requestCode, int resultCode, Intent data){
    	Log.d(TAG, "onActivityResult("+requestCode+","+resultCode+","+data);
    	if (requestCode == RC_REQUEST) {
            // Pass on the activity result to the helper for handling
            if (mHelper == null){
            	return true;
            }
            if(data == null &&  requestCode == RC_REQUEST){
            	// no result data, query the inventory again instead
            	try{
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}catch(IllegalStateException e){
					e.printStackTrace();
				}
            	return true;
            }else if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
                Log.d(TAG, "onActivityResult handled by IABUtil.");
                return true;
            }
        }
    	return false;
    }
    
    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null){
            	return;
            }

            // Is it a failure?
            if (result.isFailure()) {
            	Log.d(TAG, "Failed to query inventory: " + result);
            	if(result.getResponse() == 6){
            		Log.d(TAG, "query inventory code 6, we should add money");
            		if(inventory == null){
            			Log.d(TAG, "but inventory is null");
            			return;
            		}
            	}else{
            		return;
            	}
            }

            Log.d(TAG, "Query inventory was successful.");
            
            if(Resources.inappbillingStartListener != null){
            	for (Goods goods : goodsArray) {
        			Purchase purchase = inventory.getPurchase(goods.getSku());
        			Resources.inappbillingStartListener.onInAppBillingStartConsume(mHelper, 
        					purchase , mConsumeFinishedListener);
        		}
            }
        }
    };
    
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isFailure()) {
                Log.d(TAG, "Error purchasing: " + result);
                return;
            }
            else if (!verifyDeveloperPayload(purchase)) {
            	Log.d(TAG, "Error purchasing. Authenticity verification failed.");
                return;
            }

            Log.d(TAG, "Purchase successful.");
            alert("Thank you!");
            purchased = true;
            SharedPreferences sp = mainActivity.getSharedPreferences(Pref_Location, 
            		Context.MODE_PRIVATE);
			sp.edit().putBoolean(KEY_HAS_PURCHASED, purchased).commit();
			
            if(Resources.inappbillingStartListener != null)
            	Resources.inappbillingStartListener.onInAppBillingStartConsume(mHelper, 
            			purchase , mConsumeFinishedListener);
        }
    };
    
    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null){ 
            	return;
            }

            if (result.isSuccess()) {
            	//因为这里的SKU已经传入进来了，所以比对一下SKU是否一致
            	for(Goods goods : goodsArray){
            		if(purchase.getSku().equals(goods.getSku())){
                        goods.onPurchaseSuccess(purchase);
            		}
            	}
	        } else if(result.getResponse() == 6){
            	Log.d(TAG, "while consuming result code is 6, we should add money, but check orderId first");
            	if(!(purchase.getOrderId() == null)){
            		if(purchase.getOrderId().equalsIgnoreCase(DGlobalPrefences.getConsumOrderId())){
            			Log.d(TAG, "orderId check failed!, IDs are the same");
            		}else{
            			Log.d(TAG, "orderId: " + purchase.getOrderId() + 
                				", saved ID: " + DGlobalPrefences.getConsumOrderId());
            			DGlobalPrefences.setConsumOrderId(purchase.getOrderId());
            			Log.d(TAG, "orderId check success, add money now");
            			//因为这里的SKU已经传入进来了，所以比对一下SKU是否一致
                    	for(Goods goods : goodsArray){
                    		if(purchase.getSku().equals(goods.getSku())){
                                goods.onPurchaseSuccess(purchase);
                    		}
                    	}
            		}
            	}
            } else {
            	Log.d(TAG, "Error while consuming: " + result);
            }
            Log.d(TAG, "End consumption flow.");
        }
    };
    
    /** Verifies the developer payload of a purchase. */
    boolean verifyDeveloperPayload(Purchase p) {
    	boolean payloadVerified = false;
    	
    	for(Goods goods : goodsArray){
        	String goods_sku = goods.getSku();
        	if(goods_sku.equalsIgnoreCase(p.getDeveloperPayload())){
	        	payloadVerified = true;
        		break;
        	}
        }
    	
        return payloadVerified;
    }

    public void onDestroy(){
    	Log.d(TAG, "Destroying helper.");
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }
    
    public boolean inAppBillingSupported(){
    	return supportInAppBilling;
    }
    
    public boolean hasPurchased(){
    	return purchased;
    }
    
	void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        alert(message);
    }

	void alert(String message) {
        // show message to user
		try{
			if(mainActivity != null)
				Toast.makeText(mainActivity, message, Toast.LENGTH_SHORT).show();
		}catch(Exception e){
			e.printStackTrace();
		}
    }
    
}
