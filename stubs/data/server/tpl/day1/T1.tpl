<?xml version="1.0" encoding="GBK"?>
<Template Width="1920" Height="1080">
 <Areas>
  <Area Title="A" Left="0" Top="0" Right="1280" Bottom="1080"/>
  <Area Title="B" Left="1280" Top="0" Right="1920" Bottom="1080"/>
 </Areas>
</Template>
