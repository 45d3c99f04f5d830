package com.lannoren.appmakerstorenative.data.realm;

/**
 * The server's answer to a rating of an information item.
 */
public class InfoRating {
}
