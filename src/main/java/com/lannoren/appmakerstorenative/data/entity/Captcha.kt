package com.lannoren.appmakerstorenative.data.entity

/** The API's captcha answer (getCaptcha). */
class Captcha
