package com.melriro.core;

/**
 * This action will exit the application
 *
 */
class ExitApplicationAction extends BaseAction
{

}
