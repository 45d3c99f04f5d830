package com.lannoren.appmakerstorenative.data.entity;

/**
 * The answer to refusing an attend (events/refuse.json); the app reads nothing from it.
 */
public class EventsRefuseAttendResponse {
}
