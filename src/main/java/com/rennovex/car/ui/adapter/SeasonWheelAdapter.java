/*
 * Supplies the four quarter labels to a wheel picker and maps a picked quarter to its first month.
 */
package com.rennovex.car.ui.adapter;

import com.rennovex.car.ui.view.WheelAdapter;

public class SeasonWheelAdapter implements WheelAdapter {

    private String[] datas = {"第一季度", "第二季度", "第三季度", "第四季度"};

    /**
     * Returns the 1-based first month of the quarter at this position, for example 0 gives 1 and 2
     * gives 7. Positions outside 0 to 3 give 0.
     */
    public int getFirstMonth(int position) {
        int firstMonth = 0;
        switch (position) {
            case 0:
                firstMonth = 1;
                break;
            case 1:
                firstMonth = 4;
                break;
            case 2:
                firstMonth = 7;
                break;
            case 3:
                firstMonth = 10;
                break;
        }

        return firstMonth;
    }

    @Override
    public String getItem(int i) {
        return datas[i];
    }

    @Override
    public int getItemsCount() {
        return 4;
    }

    @Override
    public int getMaximumLength() {
        return 10;
    }
}
