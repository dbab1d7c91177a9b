package com.welvitia.v9.utils;

import android.text.TextUtils;

import com.welvitia.v9.legacy.dralavio.database.HelperFactory;
import com.welvitia.v9.legacy.dralavio.models.Group;
import com.welvitia.v9.legacy.dralavio.models.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SortingUtils {
    private SortingUtils() {
        throw new UnsupportedOperationException();
    }

    /**
     * Reorders groups by the owner's stored colon-separated id list, e.g. "7:3:9", then saves the
     * result. A missing or empty order returns the list untouched. Non-Group items keep their
     * index. Groups fill the slots that groups hold in the list, in that order; groups absent from
     * it come last, in list order.
     */
    public static List<Object> sort(int ownerId, List<Object> list) {
        User user = HelperFactory.getHelper().getUserDAO().getByUserId(ownerId);
        String order = user.getGroupsOrder();
        if (order == null || order.equals("")) {
            return list;
        }
        String[] orderedIds = order.split(":");
        List<Integer> orderedIdsInteger = new ArrayList<>();
        for (String id : orderedIds) {
            // Integer.parseInt throws NumberFormatException on a non-numeric entry.
            orderedIdsInteger.add(Integer.parseInt(id));
        }
        Object objects[] = new Object[list.size()];
        List<Integer> slots = new ArrayList<>();
        List<Integer> ranks = new ArrayList<>();
        List<Object> groups = new ArrayList<>();
        int compensation = 0;
        for (int i = 0; i < list.size(); i++) {
            Object object = list.get(i);
            int position = 0;
            boolean isInList = false;
            if (object instanceof Group) {
                int groupId = ((Group) object).getGroupId();
                for (int j = 0; j < orderedIdsInteger.size(); j++) {
                    if (groupId == orderedIdsInteger.get(j)) {
                        position = j;
                        isInList = true;
                        break;
                    }
                }
                int rank = isInList ? position : orderedIdsInteger.size();
                int k = 0;
                while (k < ranks.size() && ranks.get(k) <= rank) {
                    k++;
                }
                ranks.add(k, rank);
                groups.add(k, object);
                slots.add(i);
            } else {
                compensation++;
                objects[i] = object;
            }
        }

        for (int k = 0; k < slots.size(); k++) {
            objects[slots.get(k)] = groups.get(k);
        }

        // Arrays.asList gives a fixed-size list, so add or remove on the result throws.
        list = Arrays.asList(objects);
        saveOrder(ownerId, list);
        return list;
    }

    /**
     * Stores Group ids in list order joined by ":", e.g. "7:3:9". Other items are skipped, and a
     * list without groups stores "".
     */
    public static void saveOrder(int ownerId, List<Object> list) {
        List<Integer> groupIds = new ArrayList<>();
        for (Object object : list) {
            if (object instanceof Group) {
                groupIds.add(((Group) object).getGroupId());
            }
        }
        String order = TextUtils.join(":", groupIds);
        HelperFactory.getHelper().getUserDAO().setGroupsOrder(ownerId, order);
    }

    /**
     * nettoie la liste des ids des groups apres suppression d'un groupe
     * @param ownerId id de l'utilisateur
     * @param groupId id du groupe
     */
    public static void removeByUserId(int ownerId, int groupId) {
        User user   = HelperFactory.getHelper().getUserDAO().getByUserId(ownerId);
        String order = user.getGroupsOrder();
        if (order == null || order.equals("")) {
            return;
        }
        String[] orderedIds = order.split(":");
        List<Integer> orderedIdsInteger = new ArrayList<>();
        for (String id : orderedIds) {
            orderedIdsInteger.add(Integer.parseInt(id));
        }
        // Integer.valueOf makes this remove(Object), so the id is not taken as an index. Only the
        // first occurrence is dropped.
        orderedIdsInteger.remove(Integer.valueOf(groupId));
        order = TextUtils.join(":", orderedIdsInteger);
        HelperFactory.getHelper().getUserDAO().setGroupsOrder(ownerId, order);
    }

    /**
     *nettoie la liste des ids des groups apres suppression d'un groupe
     * @param pupilId id de l'élève
     * @param groupId id du groupe
     */
    public static void removeByPupilId(int pupilId, int groupId) {

        User user = HelperFactory.getHelper().getUserDAO().getByPupilId(pupilId);

        String order = user.getGroupsOrder();
        if (order == null || order.equals("")) {
            return;
        }
        String[] orderedIds = order.split(":");
        List<Integer> orderedIdsInteger = new ArrayList<>();
        for (String id : orderedIds) {
            orderedIdsInteger.add(Integer.parseInt(id));
        }
        orderedIdsInteger.remove(Integer.valueOf(groupId));
        order = TextUtils.join(":", orderedIdsInteger);

        // The order is saved under the user id of the user found by pupil id.
        HelperFactory.getHelper().getUserDAO().setGroupsOrder(user.getUserId(), order);
    }
}
