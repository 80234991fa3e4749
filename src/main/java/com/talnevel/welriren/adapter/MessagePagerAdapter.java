/*
 * Supplies a two-page fragment pager. Each page is an OfficialMessageFragment created through its
 * FACTORY with a different string argument, and getPageTitle gives the matching tab title.
 */
package com.talnevel.welriren.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.talnevel.welriren.ui.message.OfficialMessageFragment;

public final class MessagePagerAdapter
extends FragmentPagerAdapter {
   public MessagePagerAdapter(FragmentManager fm) {
      super(fm);
   }

   @Override
   public int getCount() {
      return 2;
   }

   /**
    * Position 0 gets argument "1" and position 1 gets "0". getCount keeps pager positions within 0
    * and 1, so the throw only covers other callers.
    */
   @Override
   public Fragment getItem(int position) {
      Fragment fragment;
      switch(position) {
      case 0:
         fragment = OfficialMessageFragment.FACTORY.newInstance("1");
         break;
      case 1:
         fragment = OfficialMessageFragment.FACTORY.newInstance("0");
         break;
      default:
         throw new RuntimeException("fragment position error!");
      }

      return fragment;
   }

   @Override
   public CharSequence getPageTitle(int position) {
      CharSequence title;
      switch(position) {
      case 0:
         title = "即时消息";
         break;
      case 1:
         title = "官方公告";
         break;
      default:
         // Out-of-range positions get an empty title rather than an exception, unlike getItem.
         title = "";
      }

      return title;
   }
}
