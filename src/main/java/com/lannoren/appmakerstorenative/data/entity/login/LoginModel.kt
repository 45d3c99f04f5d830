package com.lannoren.appmakerstorenative.data.entity.login

/** The body of an end-user login (endUserLogin). */
class LoginModel
