package com.example.littleGame;

import org.cocos2dx.javascript.AppActivity;

/**
 * 小游戏平台页面，和主页面一样运行小游戏
 */
public class StartGameActivity extends AppActivity {
}
