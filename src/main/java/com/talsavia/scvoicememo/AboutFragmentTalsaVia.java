/*
 * Shows the developer page, with a donate button backed by in-app billing through IabHelper.
 * onCreate starts billing setup. Only after setup succeeds does it query the owned items and
 * store, under the boolean "donated" in the shared preferences file, whether the donation sku is
 * owned. onCreateView reads that flag once to choose between a thanks label and a button that
 * launches the purchase flow; a finished purchase writes the flag and calls refreshActivity.
 * onDestroy disposes of the helper and drops the reference.
 */
package com.talsavia.scvoicememo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.talsavia.scvoicememo.util.IabHelper;
import com.talsavia.scvoicememo.util.IabResult;
import com.talsavia.scvoicememo.util.Inventory;
import com.talsavia.scvoicememo.util.Purchase;

public class AboutFragmentTalsaVia extends Fragment
{
    private IabHelper iabHelper;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Billing public key, each character stored shifted down by 5
        int[] encryptedInt = {84,74,80,77,90,71,68,62,64,73,78,64,90,70,64,84};
        String decryptedString = "";
        for (int i : encryptedInt)
        {
            decryptedString += Character.toString((char)(i + 5));
        }
        // The helper is kept in a field because the purchase click listener and onDestroy both use
        // it after onCreate returns.
        iabHelper = new IabHelper(getContext(), decryptedString);
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
        {
            @Override
            public void onIabSetupFinished(IabResult result)
            {
                if (result.isSuccess())
                {
                    try
                    {
                        // The inventory query starts inside the setup callback, so it runs only
                        // after setup reports success. If a query is already in progress, the
                        // exception is only logged and the stored flag stays as it was.
                        iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener()
                        {
                            @Override
                            public void onQueryInventoryFinished(IabResult result, Inventory inv)
                            {
                                if (result.isSuccess())
                                {
                                    // This is the same file and key that onCreateView reads. The
                                    // flag is set to whatever hasPurchase returns, so it can be
                                    // cleared as well as set. A view that already exists keeps its
                                    // button until it is rebuilt.
                                    SharedPreferences sharedPreferences = getContext().getSharedPreferences("com.talsavia.scvoicememo.SHARED_DATA", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putBoolean("donated", inv.hasPurchase("sku_donate_to_sc"));
                                    editor.apply();
                                }
                            }
                        });
                    } catch (IabHelper.IabAsyncInProgressException e)
                    {
                        e.printStackTrace();
                    }
                } else
                {
                    // When setup fails, no query is made and the stored flag is left unchanged.
                    Toast.makeText(getContext(), getString(R.string.iab_connect_error), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_sc_studio, container, false);
        final SharedPreferences sharedPreferences = getContext().getSharedPreferences("com.talsavia.scvoicememo.SHARED_DATA", Context.MODE_PRIVATE);
        // The default is true: when nothing has been stored yet, the button shows the thanks text
        // and gets no click listener.
        boolean donated = sharedPreferences.getBoolean("donated", true);
        Button donateButton = (Button) view.findViewById(R.id.btn_donate);
        // Only the not-donated branch sets a listener, so tapping the thanks button does nothing.
        if (donated)
        {
            donateButton.setText(getString(R.string.thank_donate));
        } else
        {
            donateButton.setText(getString(R.string.donate));
            donateButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        // The purchase result comes back through this listener. The sku is checked
                        // again, so only a successful purchase of the donation item changes the
                        // flag.
                        iabHelper.launchPurchaseFlow(getActivity(), "sku_donate_to_sc", 333, new IabHelper.OnIabPurchaseFinishedListener()
                        {
                            @Override
                            public void onIabPurchaseFinished(IabResult result, Purchase info)
                            {
                                if (result.isSuccess())
                                {
                                    if (info.getSku().equals("sku_donate_to_sc"))
                                    {
                                        // The flag is written before refreshActivity is called
                                        // with AboutActivity, so a rebuilt view of this page reads
                                        // true.
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        editor.putBoolean("donated", true);
                                        editor.apply();
                                        MyCommonFuncs.refreshActivity(getContext(), AboutActivity.class);
                                    }
                                }
                            }
                        });
                    } catch (IabHelper.IabAsyncInProgressException e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // iabHelper is null after an earlier onDestroy, because the finally block clears it.
        if (iabHelper != null)
        {
            try
            {
                iabHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e)
            {
                e.printStackTrace();
            } finally
            {
                // The field is cleared even when dispose throws, so later calls find no helper.
                iabHelper = null;
            }
        }
    }
}
