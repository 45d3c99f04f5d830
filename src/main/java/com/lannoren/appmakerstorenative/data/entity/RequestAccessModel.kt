package com.lannoren.appmakerstorenative.data.entity

/** The body of an access request (requestAccess). */
class RequestAccessModel
