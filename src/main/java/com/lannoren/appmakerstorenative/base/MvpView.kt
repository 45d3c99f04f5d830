package com.lannoren.appmakerstorenative.base

/**
 * A view driven by an MvpPresenter.
 */
interface MvpView
