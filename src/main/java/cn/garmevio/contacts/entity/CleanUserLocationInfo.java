package cn.garmevio.contacts.entity;

/**
 * Reply to the location requests (submit, clean): the common envelope of BaseEntityInfo.
 */
public class CleanUserLocationInfo extends BaseEntityInfo {
}
