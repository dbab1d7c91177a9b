/*
 * Configures the reader screen's side drawer on top of the base drawer wrapper. The drawer is
 * locked closed, so users cannot swipe it open and it opens only from code. Each fragment the base
 * class loads is given what it needs from the host activity: the annotation panel gets the tool
 * panel controller, and the EPUB selection list gets a title and a callback that switches books.
 * Drawers are identified by layout resource ids, and those ids select both the scrim colour and
 * the width of each drawer.
 */
package com.welvitia.reader;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.components.drawer.AbstractDrawerWrapper;
import com.welvitia.custome.widget.CustomDrawerLayout;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.GraphicEditor;
import com.welvitia.reader.drawerfragments.EPUBSelectionFragment;
import com.welvitia.reader.drawerfragments.ManuelSelectorFragment;

/**
 * 阅读模块侧边栏逻辑控制器
 */

public class DrawerConsultationController extends AbstractDrawerWrapper
{
    public DrawerConsultationController(AppCompatActivity activity)
    {
        super(activity);
    }

    @Override
    public void setUpDrawerLayout(CustomDrawerLayout drawerLayout)
    {
        mDrawerLayout = drawerLayout;
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener()
        {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset)
            {
                Log.d("", "");

            }

            @Override
            public void onDrawerOpened(View drawerView)
            {
            }

            @Override
            public void onDrawerClosed(View drawerView)
            {
            }

            @Override
            public void onDrawerStateChanged(int newState)
            {
            }
        });
        // Locking closed blocks user swipes and edge drags, so only code-driven opens can show a
        // drawer.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    protected void registDrawer(int drawerId, Class targetClazz, Integer gravity)
    {
        super.registDrawer(drawerId, targetClazz, gravity);

    }

    @Override
    protected Fragment loadFragment(Bundle extras, int id)
    {
        // The base class builds or reuses the fragment for this id; a null result skips all wiring
        // and is returned as is.
        Fragment fragment = super.loadFragment(extras, id);

        if (fragment != null)
        {
            // The annotation panel is only connected to a tool panel controller when the host
            // activity implements GraphicEditor; under any other activity it is left unconfigured.
            if (mActivity instanceof GraphicEditor)
            {
                if (fragment instanceof AnnotationControllerPanelFragment)
                {
                    ((AnnotationControllerPanelFragment) fragment)
                            .setupToolpanelController(((GraphicEditor) mActivity).getToolPanelController());
                }
            }

            if (fragment instanceof EPUBSelectionFragment)
            {
                final EPUBSelectionFragment selectionFragment = (EPUBSelectionFragment) fragment;
                // The callback is set on each load, and a selection is silently ignored unless the
                // host is an EPUBReaderActivity.
                selectionFragment.setSelectListener(new ManuelSelectorFragment.OnEpubSelectListener()
                {
                    @Override
                    public void onSelect(EPUBInfo epub)
                    {
                        if (mActivity instanceof EPUBReaderActivity)
                        {
                            ((EPUBReaderActivity) mActivity).startSwitch(epub);
                        }
                    }
                });

                selectionFragment.setFragmentTitle(mActivity.getString(R.string.select_epub_title));
            }
        }

        return fragment;
    }

    @Override
    protected void onSwitchDrawer(int id)
    {
        // 根据 drawer 调节阴影
        switch (id)
        {
            // The three content drawers share the dimmed scrim, while the annotation panel uses a
            // transparent one so the page behind stays undimmed; any other id keeps whatever scrim
            // colour was last set.
            case R.layout.fragment_drawer_epub_summary:
            case R.layout.fragment_drawer_carttable:
            case R.layout.fragment_drawer_select_manuel:
                mDrawerLayout.setScrimColor(ContextCompat.getColor(mActivity, R.color.drawer_scrim_color));
                break;
            case R.layout.fragment_drawer_annotation_panel:
                mDrawerLayout.setScrimColor(ContextCompat.getColor(mActivity, R.color.transparent));
                break;
        }
    }

    @Override
    protected int getDrawerWidth(int Id)
    {
        // The width starts at drawer_width and is replaced for three layouts, so the annotation
        // panel and any unlisted id get the default; getDimension returns pixels as a float, and
        // the cast truncates them.
        int width = (int) mActivity.getResources().getDimension(R.dimen.drawer_width);

        switch (Id)
        {
            case R.layout.fragment_drawer_epub_summary:
                width = (int) mActivity.getResources().getDimension(R.dimen.toc_drawer_width);
                break;
            case R.layout.fragment_drawer_select_manuel:
                width = (int) mActivity.getResources().getDimension(R.dimen.epub_drawer_width);
                break;
            case R.layout.fragment_drawer_carttable:
                width = (int) mActivity.getResources().getDimension(R.dimen.cartable_drawer_width);
                break;
        }

        return width;
    }

}
