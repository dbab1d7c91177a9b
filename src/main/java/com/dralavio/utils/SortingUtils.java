/*
 * Orders groups in a mixed list by a user's saved group order, kept in the user's database row as
 * group ids joined by colons. sort reorders the groups and then saves the resulting order, so
 * groups missing from the saved order are appended to it. The remove methods drop one id from a
 * user's order, finding the user by user id or by pupil id.
 */
package com.dralavio.utils;

import android.text.TextUtils;

import com.dralavio.database.HelperFactory;
import com.dralavio.models.Group;
import com.dralavio.models.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SortingUtils {
    private SortingUtils() {
        throw new UnsupportedOperationException();
    }

    /**
     * groupsOrder holds group ids joined by ":". Groups fill the positions held by Groups in the
     * list, following that order; Groups missing from it come last, in list order. Non-Group
     * items keep their own index.
     */
    public static List<Object> sort(int userId, List<Object> list) {
        String groupsOrder = HelperFactory.getHelper().getUserDAO().
                getByUserId(userId).getGroupsOrder();
        // With no saved order, the input list is returned as is and nothing is saved.
        if (groupsOrder == null || groupsOrder.equals("")) {
            return list;
        }

        List<String> orderArray = Arrays.asList(groupsOrder.split(":"));
        List<Integer> order = new ArrayList<Integer>();
        for (String str : orderArray) {
            // Each part must be a whole number, or parseInt throws NumberFormatException.
            order.add(Integer.parseInt(str));
        }

        Object[] objects = new Object[list.size()];
        List<Integer> slots = new ArrayList<Integer>();
        List<Integer> ranks = new ArrayList<Integer>();
        List<Object> groups = new ArrayList<Object>();

        int offset = 0;
        for (int i = 0; i < list.size(); i++) {
            Object item = list.get(i);
            if (item instanceof Group) {
                Group group = (Group)item;
                int groupId = group.getGroupId();
                int index = 0;
                boolean foundPosition = false;
                for (int j = 0; j < order.size(); j++) {
                    if (groupId == order.get(j)) {
                        index = j;
                        foundPosition = true;
                        break;
                    }
                }
                // A group missing from the order gets rank order.size(), placing it after every
                // listed group.
                int rank = foundPosition ? index : order.size();
                int k = 0;
                // Insertion stops after equal ranks, so groups sharing a rank keep their list
                // order. Example: order 5:2 and list [A, G2, G9, G5] give ranks 1, 2, 0 and groups
                // [G5, G2, G9], which refill slots 1 to 3 to give [A, G5, G2, G9].
                while (k < ranks.size() && ranks.get(k) <= rank) {
                    k++;
                }
                ranks.add(k, rank);
                groups.add(k, item);
                // Slots are recorded in ascending list order, and the sorted groups fill them in
                // that same order.
                slots.add(i);
            } else {
                offset++;
                objects[i] = item;
            }
        }

        for (int k = 0; k < slots.size(); k++) {
            objects[slots.get(k)] = groups.get(k);
        }

        // Arrays.asList gives a fixed-size list.
        List<Object> newList = Arrays.asList(objects);
        // Saving turns the example's order 5:2 into 5:2:9.
        saveOrder(userId, newList);
        return newList;
    }

    public static void saveOrder(int userId, List<Object> list) {
        List<Integer> order = new ArrayList<Integer>();
        for (Object item : list) {
            if (item instanceof Group) {
                Group group = (Group) item;
                order.add(group.getGroupId());
            }
        }
        String order_string = TextUtils.join(":", order);
        HelperFactory.getHelper().getUserDAO().setGroupsOrder(userId, order_string);
    }

    public static void removeByUserId(int userId, int groupId) {
        String groupsOrder = HelperFactory.getHelper().getUserDAO().
                getByUserId(userId).getGroupsOrder();
        if (groupsOrder == null || groupsOrder.equals("")) {
            return;
        }

        List<String> orderArray = Arrays.asList(groupsOrder.split(":"));
        List<Integer> order = new ArrayList<Integer>();
        for (String str : orderArray) {
            order.add(Integer.parseInt(str));
        }

        // The Integer cast makes remove look up the value instead of an index; only the first
        // occurrence is removed, so 4:7:9 without 7 becomes 4:9.
        order.remove((Integer)groupId);
        String order_string = TextUtils.join(":", order);
        HelperFactory.getHelper().getUserDAO().setGroupsOrder(userId, order_string);
    }

    public static void removeByPupilId(int pupilId, int groupId) {
        // The order is read from and written to the user found by pupil id, under that user's own
        // user id.
        User user = HelperFactory.getHelper().getUserDAO().getByPupilId(pupilId);
        String groupsOrder = user.getGroupsOrder();
        if (groupsOrder == null || groupsOrder.equals("")) {
            return;
        }

        List<String> orderArray = Arrays.asList(groupsOrder.split(":"));
        List<Integer> order = new ArrayList<Integer>();
        for (String str : orderArray) {
            order.add(Integer.parseInt(str));
        }

        order.remove((Integer)groupId);
        String order_string = TextUtils.join(":", order);
        HelperFactory.getHelper().getUserDAO().setGroupsOrder(user.getUserId(), order_string);
    }
}
