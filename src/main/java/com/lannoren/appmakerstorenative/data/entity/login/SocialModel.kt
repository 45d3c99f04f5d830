package com.lannoren.appmakerstorenative.data.entity.login

/** The body and answer of linking a social sign-in provider. */
class SocialModel
