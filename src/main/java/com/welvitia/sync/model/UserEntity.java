package com.welvitia.sync.model;

/**
 * The "user" object of a preferences reply. The app reads nothing from it, so no field is mapped
 * and Gson skips its content.
 */
public class UserEntity {
}
