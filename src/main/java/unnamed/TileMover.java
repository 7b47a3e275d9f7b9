/*
 * Tile-map movement and interaction helpers for the game canvas in owner. Most methods probe
 * TileMap cells at the corners of a moving box ahead of its speed, then either report a direction
 * code or, for the hero, also push or hide obstacles whose tile values are 50 or more. Other
 * methods scroll the view to keep one object inside a screen box, test box overlap, gather nearby
 * objects, roll random values, and swap the hero into and out of a mount. The hero, obstacles,
 * events, random source and rewards all come from owner. mountHero saves the facing that
 * respawnPlayer later restores.
 */
package unnamed;

import com.action.EffectManager;
import com.action.TileMap;
import javax.microedition.lcdui.Graphics;

// Tile-relative movement helpers: direction probing + bounds/tile occupancy checks.
public final class TileMover {

    /**
     * Gives access to the hero, obstacles, events, random source, rewards and level index that the
     * methods read and change.
     */
    GameCanvas owner;

    /**
     * Scratch space for pickRandomDirection: it holds up to four candidate steps, and only the
     * first entries filled on that call are read.
     */
    byte[] dirBuffer = new byte[4];
    /**
     * Shared countdown for ravenGetMoves. A pick sets it to 100, and each call made with fewer
     * than 3 cells lowers it by one.
     */
    public byte cooldown;

    // Screen box the tracked object is kept inside; outside it the view scrolls.
    int limitRight = 160;
    /**
     * The left and top tests in keepInView use the object's position without its hit width or
     * height, while the right and bottom tests use its far edge.
     */
    int limitLeft = 80;
    int limitBottom = 200;
    int limitTop = 136;

    public TileMover(GameCanvas owner) {
        this.owner = owner;
    }

    /**
     * Probes the two leading corners one speed step ahead and compares each tile with mode. Codes
     * come in groups of four: the base is 0 for down, 4 for up, 8 for right and 12 for left.
     * Adding 0 means both corners match, 1 means only the first, 2 only the second, 3 neither.
     * Vertical speed is checked before horizontal, and zero speed in both axes returns 0.
     */
    public final byte directionTo(int posX, int posY, int sizeW, int sizeH, int speedX, int speedY, int mode) {
        int i = 0;
        // For moving down, the probe row is the box bottom plus speed. For example, posY 40, sizeH
        // 10 and speedY 3 probe y 53 at posX and at posX+sizeW.
        if (speedY > 0) {
            if (TileMap.tileAt(posX, posY + sizeH + speedY) == mode && TileMap.tileAt(posX + sizeW, posY + sizeH + speedY) == mode) {
                i = 0;
            } else if (TileMap.tileAt(posX, posY + sizeH + speedY) == mode) {
                i = 1;
            } else if (TileMap.tileAt(posX + sizeW, posY + sizeH + speedY) == mode) {
                i = 2;
            } else {
                i = 3;
            }
        } else if (speedY < 0) {
            if (TileMap.tileAt(posX, posY + speedY) == mode && TileMap.tileAt(posX + sizeW, posY + speedY) == mode) {
                i = 4;
            } else if (TileMap.tileAt(posX, posY + speedY) == mode) {
                i = 5;
            } else if (TileMap.tileAt(posX + sizeW, posY + speedY) == mode) {
                i = 6;
            } else {
                i = 7;
            }
        } else if (speedX > 0) {
            if (TileMap.tileAt(posX + sizeW + speedX, posY) == mode && TileMap.tileAt(posX + sizeW + speedX, posY + sizeH) == mode) {
                i = 8;
            } else if (TileMap.tileAt(posX + sizeW + speedX, posY) == mode) {
                i = 9;
            } else if (TileMap.tileAt(posX + sizeW + speedX, posY + sizeH) == mode) {
                i = 10;
            } else {
                i = 11;
            }
        } else if (speedX < 0) {
            if (TileMap.tileAt(posX + speedX, posY) == mode && TileMap.tileAt(posX + speedX, posY + sizeH) == mode) {
                i = 12;
            } else if (TileMap.tileAt(posX + speedX, posY) == mode) {
                i = 13;
            } else if (TileMap.tileAt(posX + speedX, posY + sizeH) == mode) {
                i = 14;
            } else {
                i = 15;
            }
        }
        return (byte) i;
    }

    /**
     * Uses the same 0–15 code layout as directionTo, but here any nonzero tile blocks and 0 is
     * open. So +0 means both corners are blocked and +3 means the way is free. Tiles of 50 or more
     * stand for obstacles, with index tile-50 into owner.obstacles. Hitting such tiles can also
     * start a hide timer or push the obstacle.
     */
    public final byte checkHeroMove(int posX, int posY, int sizeW, int sizeH, int speedX, int speedY, boolean keepFacing, boolean movePush) {
        int i = 0;
        if (speedY > 0) {
            // Both leading corners are blocked, so the code next checks whether the box already
            // stands on obstacle tiles.
            if (TileMap.tileAt(posX, posY + sizeH + speedY) != 0 && TileMap.tileAt(posX + sizeW, posY + sizeH + speedY) != 0) {
                // If both current bottom-edge tiles are obstacles, the box overlaps one already.
                // It may step off only when the hero's tile matches this edge and the next tile
                // down is open at both corners; otherwise keepFacing decides between blocked (0)
                // and free (3).
                if (TileMap.tileAt(posX, posY + sizeH) >= 50 && TileMap.tileAt(posX + sizeW, posY + sizeH) >= 50) {
                    if (owner.hero.tileX == posX / TileMap.SIZE && owner.hero.tileY == (posY + sizeH) / TileMap.SIZE && TileMap.tileAt(posX, posY + sizeH + TileMap.SIZE) == 0 && TileMap.tileAt(posX + sizeW, posY + sizeH + TileMap.SIZE) == 0) {
                        i = 3;
                    } else if (keepFacing) {
                        i = 0;
                    } else {
                        i = 3;
                    }
                } else {
                    // While hero state 0 is 11, 12 or 13 and both target corners are obstacles,
                    // that obstacle's hide timer is set to 60.
                    if (owner.hero.getState(0) > 10 && owner.hero.getState(0) < 14 && TileMap.tileAt(posX, posY + sizeH + speedY) >= 50 && TileMap.tileAt(posX + sizeW, posY + sizeH + speedY) >= 50) {
                        owner.obstacles.hideTimers[TileMap.tileAt(posX, posY + sizeH + speedY) - 50] = 60;
                    }
                    // Pushing needs both flags and both corners on obstacle tiles. Any obstacle
                    // kind other than 16 gets a vertical speed of 6 and leaves its cell, because
                    // that cell is set to 0, so the next probe sees it open.
                    if (keepFacing && movePush) {
                        if (TileMap.tileAt(posX, posY + sizeH + speedY) >= 50 && TileMap.tileAt(posX + sizeW, posY + sizeH + speedY) >= 50) {
                            if (owner.obstacles.getKind(TileMap.tileAt(posX, posY + sizeH + speedY) - 50) != 16) {
                                owner.obstacles.dirY[TileMap.tileAt(posX, posY + sizeH + speedY) - 50] = 6;
                                TileMap.setTile(TileMap.toRow(posY + sizeH + speedY), TileMap.toColumn(posX), (byte) 0);
                            }
                        }
                    }
                    // The box is still reported fully blocked this call, even if the obstacle was
                    // pushed away.
                    i = 0;
                }
            } else if (TileMap.tileAt(posX, posY + sizeH + speedY) != 0 && TileMap.tileAt(posX, posY + sizeH) < 50) {
                // Only the left corner is blocked by a non-obstacle at the current edge.
                i = 1;
            } else if (TileMap.tileAt(posX + sizeW, posY + sizeH + speedY) != 0 && TileMap.tileAt(posX + sizeW, posY + sizeH + speedY) < 50) {
                i = 2;
            } else {
                // Reached when neither single-corner case applies, including when both target
                // tiles are 0.
                i = 3;
            }
        } else if (speedY < 0) {
            // Mirrors the downward branch, using the top edge posY, a probe at posY+speedY and
            // codes 4–7. A push here sets the obstacle's vertical speed to -6.
            if (TileMap.tileAt(posX, posY + speedY) != 0 && TileMap.tileAt(posX + sizeW, posY + speedY) != 0) {
                if (TileMap.tileAt(posX, posY) >= 50 && TileMap.tileAt(posX + sizeW, posY) >= 50) {
                    if (owner.hero.tileX == posX / TileMap.SIZE && owner.hero.tileY == posY / TileMap.SIZE && TileMap.tileAt(posX, posY - TileMap.SIZE) == 0 && TileMap.tileAt(posX + sizeW, posY - TileMap.SIZE) == 0) {
                        i = 7;
                    } else if (keepFacing) {
                        i = 4;
                    } else {
                        i = 7;
                    }
                } else {
                    if (owner.hero.getState(0) > 10 && owner.hero.getState(0) < 14 && TileMap.tileAt(posX, posY + speedY) >= 50 && TileMap.tileAt(posX + sizeW, posY + speedY) >= 50) {
                        owner.obstacles.hideTimers[TileMap.tileAt(posX, posY + speedY) - 50] = 60;
                    }
                    if (keepFacing && movePush) {
                        if (TileMap.tileAt(posX, posY + speedY) >= 50 && TileMap.tileAt(posX + sizeW, posY + speedY) >= 50) {
                            if (owner.obstacles.getKind(TileMap.tileAt(posX, posY + speedY) - 50) != 16) {
                                owner.obstacles.dirY[TileMap.tileAt(posX, posY + speedY) - 50] = -6;
                                TileMap.setTile(TileMap.toRow(posY + speedY), TileMap.toColumn(posX), (byte) 0);
                            }
                        }
                    }
                    i = 4;
                }
            } else if (TileMap.tileAt(posX, posY + speedY) != 0 && TileMap.tileAt(posX, posY) < 50) {
                i = 5;
            } else if (TileMap.tileAt(posX + sizeW, posY + speedY) != 0 && TileMap.tileAt(posX + sizeW, posY) < 50) {
                i = 6;
            } else {
                i = 7;
            }
        } else if (speedX > 0) {
            // Mirrors the vertical branches, using the right edge posX+sizeW and codes 8–11. A
            // push sets the obstacle's horizontal speed to 6 and clears the target column's cell.
            if (TileMap.tileAt(posX + sizeW + speedX, posY) != 0 && TileMap.tileAt(posX + sizeW + speedX, posY + sizeH) != 0) {
                if (TileMap.tileAt(posX + sizeW, posY) >= 50 && TileMap.tileAt(posX + sizeW, posY + sizeH) >= 50) {
                    if (owner.hero.tileX == (posX + sizeW) / TileMap.SIZE && owner.hero.tileY == posY / TileMap.SIZE && TileMap.tileAt(posX + sizeW + TileMap.SIZE, posY) == 0 && TileMap.tileAt(posX + sizeW + TileMap.SIZE, posY + sizeH) == 0) {
                        i = 11;
                    } else if (keepFacing) {
                        i = 8;
                    } else {
                        i = 11;
                    }
                } else {
                    if (owner.hero.getState(0) > 10 && owner.hero.getState(0) < 14 && TileMap.tileAt(posX + sizeW + speedX, posY) >= 50 && TileMap.tileAt(posX + sizeW + speedX, posY + sizeH) >= 50) {
                        owner.obstacles.hideTimers[TileMap.tileAt(posX + sizeW + speedX, posY) - 50] = 60;
                    }
                    if (keepFacing && movePush) {
                        if (TileMap.tileAt(posX + sizeW + speedX, posY) >= 50 && TileMap.tileAt(posX + sizeW + speedX, posY + sizeH) >= 50) {
                            if (owner.obstacles.getKind(TileMap.tileAt(posX + sizeW + speedX, posY) - 50) != 16) {
                                owner.obstacles.dirX[TileMap.tileAt(posX + sizeW + speedX, posY) - 50] = 6;
                                TileMap.setTile(TileMap.toRow(posY), TileMap.toColumn(posX + sizeW + speedX), (byte) 0);
                            }
                        }
                    }
                    i = 8;
                }
            } else if (TileMap.tileAt(posX + sizeW + speedX, posY) != 0 && TileMap.tileAt(posX + sizeW, posY) < 50) {
                i = 9;
            } else if (TileMap.tileAt(posX + sizeW + speedX, posY + sizeH) != 0 && TileMap.tileAt(posX + sizeW, posY + sizeH) < 50) {
                i = 10;
            } else {
                i = 11;
            }
        } else if (speedX < 0) {
            // Left-moving branch with codes 12–15, where a push sets the obstacle's horizontal
            // speed to -6.
            if (TileMap.tileAt(posX + speedX, posY) != 0 && TileMap.tileAt(posX + speedX, posY + sizeH) != 0) {
                if (TileMap.tileAt(posX, posY) >= 50 && TileMap.tileAt(posX, posY + sizeH) >= 50) {
                    if (owner.hero.tileX == posX / TileMap.SIZE && owner.hero.tileY == posY / TileMap.SIZE && TileMap.tileAt(posX - TileMap.SIZE, posY) == 0 && TileMap.tileAt(posX - TileMap.SIZE, posY + sizeH) == 0) {
                        i = 15;
                    } else if (keepFacing) {
                        i = 12;
                    } else {
                        i = 15;
                    }
                } else {
                    if (owner.hero.getState(0) > 10 && owner.hero.getState(0) < 14 && TileMap.tileAt(posX + speedX, posY) >= 50 && TileMap.tileAt(posX + speedX, posY + sizeH) >= 50) {
                        owner.obstacles.hideTimers[TileMap.tileAt(posX + speedX, posY) - 50] = 60;
                    }
                    if (keepFacing && movePush) {
                        if (TileMap.tileAt(posX + speedX, posY) >= 50 && TileMap.tileAt(posX + speedX, posY + sizeH) >= 50) {
                            if (owner.obstacles.getKind(TileMap.tileAt(posX + speedX, posY) - 50) != 16) {
                                owner.obstacles.dirX[TileMap.tileAt(posX + speedX, posY) - 50] = -6;
                                TileMap.setTile(TileMap.toRow(posY), TileMap.toColumn(posX + speedX), (byte) 0);
                            }
                        }
                    }
                    i = 12;
                }
            } else if (TileMap.tileAt(posX + speedX, posY) != 0 && TileMap.tileAt(posX, posY) < 50) {
                i = 13;
            } else if (TileMap.tileAt(posX + speedX, posY + sizeH) != 0 && TileMap.tileAt(posX, posY + sizeH) < 50) {
                i = 14;
            } else {
                i = 15;
            }
        }
        return (byte) i;
    }

    /**
     * Sets the map scroll velocity each call so that the object in pool slot posIndex drifts back
     * inside the limit box. The step is the object's absolute width or height, or 4 when that is
     * 0. When the overshoot is within one step, the scroll is exactly the overshoot, so the edge
     * lands on the limit.
     */
    public final void keepInView(EffectManager pool, int posIndex) {
        short screenX = TileMap.toScreenX(pool.getX(posIndex));
        short screenY = TileMap.toScreenY(pool.getY(posIndex));
        int stepX = pool.getWidth(posIndex) == 0 ? 4 : Math.abs(pool.getWidth(posIndex));
        int stepY = pool.getHeight(posIndex) == 0 ? 4 : Math.abs(pool.getHeight(posIndex));
        byte offsetX = pool.getOffsetX(posIndex);
        byte offsetY = pool.getOffsetY(posIndex);
        byte hitWidth = pool.getHitWidth(posIndex);
        byte hitHeight = pool.getHitHeight(posIndex);
        // For example, with step 4: a right edge at 170 against limitRight 160 scrolls by 4, while
        // an edge at 162 scrolls by 2.
        if (screenX + offsetX + hitWidth > limitRight && Math.abs(screenX + offsetX + hitWidth - limitRight) > stepX) {
            TileMap.setVelocityX(stepX);
        } else if (screenX + offsetX + hitWidth > limitRight && Math.abs(screenX + offsetX + hitWidth - limitRight) <= stepX) {
            TileMap.setVelocityX(Math.abs(screenX + offsetX + hitWidth - limitRight));
        } else if (screenX < limitLeft && Math.abs(screenX - limitLeft) > stepX) {
            // Scrolling left uses a negative velocity, mirroring the right-side cases.
            TileMap.setVelocityX(-stepX);
        } else if (screenX < limitLeft && Math.abs(screenX - limitLeft) <= stepX) {
            TileMap.setVelocityX(-Math.abs(screenX - limitLeft));
        } else {
            // Inside the box the velocity is reset to 0, so scrolling stops as soon as the object
            // is back in range.
            TileMap.setVelocityX(0);
        }
        // The vertical axis follows the same pattern. The bottom test uses offsetY plus hitHeight,
        // and the top test uses offsetY alone.
        if (screenY + offsetY + hitHeight > limitBottom && Math.abs(screenY + offsetY + hitHeight - limitBottom) > stepY) {
            TileMap.setVelocityY(stepY);
        } else if (screenY + offsetY + hitHeight > limitBottom && Math.abs(screenY + offsetY + hitHeight - limitBottom) <= stepY) {
            TileMap.setVelocityY(Math.abs(screenY + offsetY + hitHeight - limitBottom));
        } else if (screenY + offsetY < limitTop && Math.abs(screenY + offsetY - limitTop) > stepY) {
            TileMap.setVelocityY(-stepY);
        } else if (screenY + offsetY < limitTop && Math.abs(screenY + offsetY - limitTop) <= stepY) {
            TileMap.setVelocityY(-Math.abs(screenY + offsetY - limitTop));
        } else {
            TileMap.setVelocityY(0);
        }
    }

    /**
     * Checks whether two boxes overlap by comparing the distance between their centres on each
     * axis with half their summed sizes. The comparison is strict, so boxes that only touch do not
     * count. For example, (0,0,10,10) and (10,0,10,10) have centres 10 apart against a half-sum of
     * 10, which gives false.
     */
    public final boolean intersects(int x, int y, int width, int height, int x2, int y2, int width2, int height2) {
        boolean hit = false;
        if (Math.abs(x + width / 2 - (x2 + width2 / 2)) < (Math.abs(width + width2) / 2)) {
            if (Math.abs(y + height / 2 - (y2 + height2 / 2)) < Math.abs(height + height2) / 2) {
                hit = true;
            }
        }
        return hit;
    }

    // the id of the n-th object that a reward box gives on the stage, 0 when it has no more
    public final int getRewardId(int level, int n) {
        // Any level other than the current one, or an n at or past the end of rewards, gives 0. n
        // must not be negative.
        return level == owner.levelIndex && n < owner.rewards.length ? owner.rewards[n] : 0;
    }

    /**
     * Checks whether the target is lined up with the source, with both measured at position plus
     * offset. If the x values differ by no more than 4 and the row distance is within gap, it
     * returns type when the source is above and type+1 when below. If instead the y values are
     * that close and the column distance is within gap, it returns type+2 for either side.
     * Otherwise it returns -10.
     */
    public final byte targetInLine(EffectManager pool, EffectManager targetPool, int id, int targetId, byte gap, byte type) {
        int fx = pool.getX(id) + pool.getOffsetX(id);
        int fy = pool.getY(id) + pool.getOffsetY(id);
        int x = targetPool.getX(targetId) + targetPool.getOffsetX(targetId);
        int y = targetPool.getY(targetId) + targetPool.getOffsetY(targetId);
        byte targetDir = -10;
        // With gap 3, rows 5 and 8 differ by -3, which is still in range.
        if (fx - x >= -4 && fx - x <= 4) {
            if (TileMap.toRow(pool.getY(id)) - TileMap.toRow(targetPool.getY(targetId)) >= -gap && TileMap.toRow(pool.getY(id)) - TileMap.toRow(targetPool.getY(targetId)) <= gap) {
                // Equal raw y values match neither case, so the result stays -10.
                if (pool.getY(id) < targetPool.getY(targetId)) {
                    targetDir = type;
                } else if (pool.getY(id) > targetPool.getY(targetId)) {
                    targetDir = (byte) (type + 1);
                }
            }
        } else if (fy - y >= -4 && fy - y <= 4) {
            if (TileMap.toColumn(pool.getX(id)) - TileMap.toColumn(targetPool.getX(targetId)) >= -gap && TileMap.toColumn(pool.getX(id)) - TileMap.toColumn(targetPool.getX(targetId)) <= gap) {
                targetDir = (byte) (type + (byte) 2);
            }
        }
        return targetDir;
    }


    /**
     * Collects up to four candidate steps whose probe tile is not 1: 5 for the right probe at
     * x+width+offsetX, -5 for x+offsetX, 4 for y+offsetY, and 3 for y+offsetY+height. It then
     * picks one at random. no is not read.
     */
    public final byte pickRandomDirection(int x, int y, int width, int height, int offsetX, int offsetY, int no) {
        byte dir = 0;
        byte indexDir = 0;
        if (TileMap.tileAt(x + width + offsetX, y) != 1) {
            this.dirBuffer[0] = 5;
            indexDir = 1;
        }
        if (TileMap.tileAt(x + offsetX, y) != 1) {
            this.dirBuffer[indexDir] = -5;
            indexDir++;
        }
        if (TileMap.tileAt(x, y + offsetY) != 1) {
            this.dirBuffer[indexDir] = 4;
            indexDir++;
        }
        if (TileMap.tileAt(x, y + offsetY + height) != 1) {
            this.dirBuffer[indexDir] = 3;
            indexDir++;
        }
        // nextInt(indexDir) draws from 0 to indexDir-1, so only entries filled on this call are
        // chosen. With no candidates the result is 0.
        if (indexDir != 0) {
            dir = this.dirBuffer[Math.abs(owner.random.nextInt(indexDir))];
        }
        return dir;
    }

    public final int randomBetween(int min, int max) {
        // Gives a value from min up to but not including max. For example, min 2 and max 5 take
        // the remainder mod 3 and yield 2, 3 or 4. max equal to min would divide by zero.
        return (Math.abs(owner.random.nextInt()) % (max - min)) + min;
    }

    /**
     * Finds non-fixed objects in others whose hit boxes touch a cross centred on slot id: a
     * horizontal arm one cell tall and a vertical arm one cell wide. The result has one entry per
     * object. Matching indices are packed at the front, and every later entry is -10, so callers
     * can read until the first -10.
     */
    public final byte[] getNearObjects(EffectManager pool, EffectManager others, byte left, byte up, byte right, byte down, byte id, byte cellSize) {
        byte[] data = new byte[others.getCount()];
        byte found = 0;
        int cellTop = (pool.getY(id) - (cellSize / 2));
        int cellLeft = (pool.getX(id) - (cellSize / 2));
        // The horizontal arm spans left cells before and right cells after, plus 10. For example,
        // cellSize 16, left 2, right 2 and x 100 start it at 60 with width 74.
        int armLeft = (pool.getX(id) - (left * cellSize)) - (cellSize / 2);
        int armWidth = ((left + right) * cellSize) + 10;
        int armTop = (pool.getY(id) - (up * cellSize)) - (cellSize / 2);
        int armHeight = (up + down) * cellSize + (cellSize / 2);
        for (byte i = 0; i < others.getCount(); i++) {
            // data[i] is cleared before data[found] is written. Since found never exceeds i, a
            // packed index is never overwritten by a later -10.
            data[i] = -10;
            if (!others.isFixed(i)) {
                if (intersects(armLeft, cellTop, armWidth, cellSize, others.getX(i) + others.getOffsetX(i), others.getY(i) + others.getOffsetY(i), others.getHitWidth(i), others.getHitHeight(i)) || intersects(cellLeft, armTop, cellSize, armHeight, others.getX(i) + others.getOffsetX(i), others.getY(i) + others.getOffsetY(i), others.getHitWidth(i), others.getHitHeight(i))) {
                    data[found] = i;
                    found++;
                }
            }
        }
        return data;
    }

    /**
     * Takes the hero off a mount. The facing saved by mountHero is restored, an event of type 36
     * is added at the hero's position in slot index, and slot 0 is respawned there with type 0.
     */
    public final void respawnPlayer(int index) {
        owner.hero.moving = false;
        owner.hero.idleTimer = 0;
        owner.hero.facing = owner.hero.lastFacing;
        owner.events.add(owner.hero.getX(index), owner.hero.getY(index), (short) 36, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
        owner.hero.spawn(0, owner.hero.getX(index), owner.hero.getY(index), (short) 0, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
    }

    /**
     * When cells is under 3 and the cooldown is 0, a roll of 2, 3, 7, 9, 14, 19, 20 or 21 yields
     * its move code and restarts the cooldown at 100. All other cases return -10. With 3 or more
     * cells the cooldown does not tick.
     */
    public final int ravenGetMoves(int roll, int cells) {
        int dir = -10;
        if (cells < 3) {
            switch (roll) {
                case 2:
                    if (cooldown == 0) {
                        dir = 11;
                        cooldown = 100;
                    }
                    break;
                case 3:
                    if (cooldown == 0) {
                        dir = 13;
                        cooldown = 100;
                    }
                    break;
                case 7:
                    if (cooldown == 0) {
                        dir = 16;
                        cooldown = 100;
                    }
                    break;
                case 9:
                    if (cooldown == 0) {
                        dir = 18;
                        cooldown = 100;
                    }
                    break;
                case 14:
                    if (cooldown == 0) {
                        dir = 23;
                        cooldown = 100;
                    }
                    break;
                case 19:
                    if (cooldown == 0) {
                        dir = 26;
                        cooldown = 100;
                    }
                    break;
                // Case 20 continues into case 21. But the cooldown was just set to 100, so the
                // case 21 check fails and 27 is kept.
                case 20:
                    if (cooldown == 0) {
                        dir = 27;
                        cooldown = 100;
                    }
                case 21:
                    if (cooldown == 0) {
                        dir = 25;
                        cooldown = 100;
                    }
                    break;
            }
            // The decrement runs in the same call as a pick, so the value is 99 when the call
            // returns.
            if (cooldown > 0) {
                cooldown--;
                return dir;
            }
        }
        return dir;
    }

    /**
     * Puts the hero on the mount event at index mount. The current facing is saved for
     * respawnPlayer, an event of type 36 is added at the old spot, and the hero is respawned with
     * the mount's type.
     */
    public final void mountHero(int posX, int posY, int mount) {
        owner.hero.lastFacing = owner.hero.facing;
        owner.events.add(posX, posY, (short) 36, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
        // Snaps the hero to the centre of the cell given by toColumn and toRow, which is the cell
        // start plus half of SIZE.
        owner.hero.spawn(0, TileMap.toColumn(posX) * TileMap.SIZE + TileMap.SIZE / 2, TileMap.toRow(posY) * TileMap.SIZE + TileMap.SIZE / 2, owner.events.getType(mount), (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0);
        owner.events.setActive(mount, true);
        owner.hero.moving = true;
        owner.hero.state = 2;
        // Mount type 7 faces 8. Every other mount faces 0.
        if (owner.events.getType(mount) == 7) {
            owner.hero.facing = 8;
        } else {
            owner.hero.facing = 0;
        }
        // Every non-fixed obstacle gets a hide timer of 60 when the hero mounts.
        for (int i = 0; i < owner.obstacles.getCount(); i++) {
            if (!owner.obstacles.isFixed(i)) {
                owner.obstacles.hideTimers[i] = 60;
            }
        }
    }

    // Draws white text with a one-pixel black outline.
    public final void drawText(Graphics g, String s, int x, int y, int anchor) {
        // Resets the clip to the full screen first, so a clip left by earlier drawing cannot cut
        // the text. The four black copies are drawn before the white one so that the white one
        // sits on top.
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.setColor(0xffffff);
        g.drawString(s, x, y, anchor);
    }
}
