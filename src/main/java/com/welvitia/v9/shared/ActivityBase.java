/*
 * Base activity that fixes the font scale at 100% and owns at most one ProgressDialog. Every
 * dialog and toast helper checks whether it runs on the main looper. If it does not, it reposts
 * itself through runOnUiThread, so the dialog field is only touched on the main thread. onPause
 * dismisses any open dialog, and getAssets is redirected on API 21 and 22.
 */
package com.welvitia.v9.shared;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Looper;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public abstract class ActivityBase extends AppCompatActivity
{
    /**
     * Null means no dialog is showing. It is created by showProgressDialog or setProgressDialog
     * and cleared by hideProgressDialog.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // The configuration is copied so the base context's own configuration is left unchanged.
        // The override is applied before super.attachBaseContext.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            // Adjust font scaling to 100% no matter what the user has set their font scaling to.
            Configuration newConfig = new Configuration(newBase.getResources().getConfiguration());
            newConfig.fontScale = 1;
            applyOverrideConfiguration(newConfig);
        }

        super.attachBaseContext(newBase);
    }

    @Override
    protected void onPause()
    {
        // Dismissing here keeps a dialog from outliving the visible activity; the next show call
        // builds a fresh one.
        hideProgressDialog();

        super.onPause();
    }

    public void showProgressDialog()
    {
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            // A second call while a dialog exists keeps the current one, so repeated calls never
            // stack dialogs.
            if (progressDialog == null)
            {
                progressDialog = new ProgressDialog(this);

                progressDialog.show();
            }
        }
        else
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    showProgressDialog();
                }
            });
        }
    }

    public void showProgressDialog(final String title)
    {
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            // Calling the no-argument version first guarantees progressDialog is non-null before
            // it is titled. An already open dialog is reused and given the new text as both title
            // and message.
            showProgressDialog();

            progressDialog.setTitle(title);
            progressDialog.setMessage(title);
        }
        else
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    showProgressDialog(title);
                }
            });
        }
    }

    public void showProgressDialog(final int titleId)
    {
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            showProgressDialog();

            progressDialog.setTitle(titleId);
            progressDialog.setMessage(getString(titleId));
        }
        else
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    showProgressDialog(titleId);
                }
            });
        }
    }

    public void setProgressDialog(final int progress)
    {
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            // A dialog created here starts in horizontal style. One created earlier by
            // showProgressDialog is reconfigured by the lines below.
            if (progressDialog == null)
            {
                progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.show();
            }

            progressDialog.setIndeterminate(false);
            // With a maximum of 100 the value is a percentage; for example, setProgressDialog(42)
            // fills 42 of 100.
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(progress);
        }
        else
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    setProgressDialog(progress);
                }
            });
        }
    }

    public void hideProgressDialog()
    {
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            // Without a dialog this does nothing, so repeated hide calls, including the one from
            // onPause, have no effect.
            if (progressDialog != null)
            {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
        else
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    hideProgressDialog();
                }
            });
        }
    }

    public void toast(final int resId)
    {
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
        }
        else
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    toast(resId);
                }
            });
        }
    }

    @Override
    public AssetManager getAssets()
    {
        // On Android 5.x, read assets through the resources' AssetManager.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M)
        {
            return getResources().getAssets();
        }

        return super.getAssets();
    }
}
