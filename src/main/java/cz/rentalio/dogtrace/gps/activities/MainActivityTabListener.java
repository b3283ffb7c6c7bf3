/*
 * Handles tab selection in MainActivity's dcontrol tab strip. On each selection it locks the
 * control for a short time, refreshes the tabs, moves the pager to the chosen page and refreshes
 * the adapter's buttons. A check posted 8 ms later selects the tab that matches the page the pager
 * really shows. dcontrolLastPositionRefreshed records the last page corrected, so the same
 * correction is not repeated on every selection.
 */
package cz.rentalio.dogtrace.gps.activities;

import android.support.design.widget.TabLayout;

class MainActivityTabListener implements TabLayout.OnTabSelectedListener {

  final MainActivity activity;

  MainActivityTabListener(MainActivity activity) {

    this.activity = activity;
  }

  @Override
  public void onTabSelected(TabLayout.Tab tab) {
    activity.lockDControl(500);
    activity.dControlTabsRefresh(tab);
    try{
      activity.dcontrolPager.setCurrentItem(tab.getPosition());
    }catch(Exception ex){

    }

    //shortly after, select the tab of the page the pager really shows
    activity.dcontrolPager.postDelayed(() -> {
      if (activity.dcontrolPager.getCurrentItem() != dcontrolLastPositionRefreshed) {
        activity.dcontrolTabs.getTabAt(activity.dcontrolPager.getCurrentItem()).select();
        dcontrolLastPositionRefreshed = activity.dcontrolPager.getCurrentItem();
      }
    },8);
    activity.dControlAdapter.refreshButtons();
  }

  @Override
  public void onTabUnselected(TabLayout.Tab tab) {

  }

  @Override
  public void onTabReselected(TabLayout.Tab tab) {

  }

  int dcontrolLastPositionRefreshed;
}
