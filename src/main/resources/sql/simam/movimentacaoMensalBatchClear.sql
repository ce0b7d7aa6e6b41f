-- Clears the SIM-AM monthly movement of the entidade in the period, reversals first: the links
-- to the entidade parcels of every record dated in the period, then the records of the period
-- left with no link. Balance-implantation launches and inscriptions (operation 2) are kept.

DELETE FROM tcedebitolanccreditoest l
 USING tcelanccreditoest h, tribdebitoparcelareceita tdpr
 WHERE l.idtcelanccreditoest = h.idtcelanccreditoest
   AND tdpr.iddebitoparcelareceita = l.iddebitoparcelareceita
   AND tdpr.entidade = :entidade
   AND h.dtestorno BETWEEN :dataInicial AND :dataFinal;

DELETE FROM tcelanccreditoest h
 WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal
   AND NOT EXISTS (SELECT 1 FROM tcedebitolanccreditoest l WHERE l.idtcelanccreditoest = h.idtcelanccreditoest);

DELETE FROM tcecancelamentodeducaocreditoest l
 USING tcededucaocreditoest h, tribdebitoparcelareceita tdpr
 WHERE l.idtcededucaocreditoest = h.idtcededucaocreditoest
   AND tdpr.iddebitoparcelareceita = l.iddebitoparcelareceita
   AND tdpr.entidade = :entidade
   AND h.dtestorno BETWEEN :dataInicial AND :dataFinal;

DELETE FROM tcepagamentodeducaocreditoest l
 USING tcededucaocreditoest h, tribdebitoparcelareceita tdpr
 WHERE l.idtcededucaocreditoest = h.idtcededucaocreditoest
   AND tdpr.iddebitoparcelareceita = l.iddebitoparcelareceita
   AND tdpr.entidade = :entidade
   AND h.dtestorno BETWEEN :dataInicial AND :dataFinal;

DELETE FROM tcecreditodeducaocreditoest l
 USING tcededucaocreditoest h, tribdebitoparcelareceita tdpr
 WHERE l.idtcededucaocreditoest = h.idtcededucaocreditoest
   AND tdpr.iddebitoparcelareceita = l.iddebitoparcelareceita
   AND tdpr.entidade = :entidade
   AND h.dtestorno BETWEEN :dataInicial AND :dataFinal;

DELETE FROM tcededucaocreditoest h
 WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal
   AND NOT EXISTS (SELECT 1 FROM tcecancelamentodeducaocreditoest l WHERE l.idtcededucaocreditoest = h.idtcededucaocreditoest)
   AND NOT EXISTS (SELECT 1 FROM tcepagamentodeducaocreditoest l WHERE l.idtcededucaocreditoest = h.idtcededucaocreditoest)
   AND NOT EXISTS (SELECT 1 FROM tcecreditodeducaocreditoest l WHERE l.idtcededucaocreditoest = h.idtcededucaocreditoest);

DELETE FROM tcepagamentoatualizamonecredest l
 USING tceatualizamonecredest h, tribdebitoparcelareceita tdpr
 WHERE l.idtceatualizamonecredest = h.idtceatualizamonecredest
   AND tdpr.iddebitoparcelareceita = l.iddebitoparcelareceita
   AND tdpr.entidade = :entidade
   AND h.dtestorno BETWEEN :dataInicial AND :dataFinal;

DELETE FROM tcecreditoatualizamonecredest l
 USING tceatualizamonecredest h, tribdebitoparcelareceita tdpr
 WHERE l.idtceatualizamonecredest = h.idtceatualizamonecredest
   AND tdpr.iddebitoparcelareceita = l.iddebitoparcelareceita
   AND tdpr.entidade = :entidade
   AND h.dtestorno BETWEEN :dataInicial AND :dataFinal;

DELETE FROM tceparcelamentoatualizamonecredest l
 USING tceatualizamonecredest h, tribdebitoparcelareceita tdpr
 WHERE l.idtceatualizamonecredest = h.idtceatualizamonecredest
   AND tdpr.iddebitoparcelareceita = l.iddebitoparcelareceita
   AND tdpr.entidade = :entidade
   AND h.dtestorno BETWEEN :dataInicial AND :dataFinal;

DELETE FROM tceatualizamonecredest h
 WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal
   AND NOT EXISTS (SELECT 1 FROM tcepagamentoatualizamonecredest l WHERE l.idtceatualizamonecredest = h.idtceatualizamonecredest)
   AND NOT EXISTS (SELECT 1 FROM tcecreditoatualizamonecredest l WHERE l.idtceatualizamonecredest = h.idtceatualizamonecredest)
   AND NOT EXISTS (SELECT 1 FROM tceparcelamentoatualizamonecredest l WHERE l.idtceatualizamonecredest = h.idtceatualizamonecredest);

DELETE FROM tcedebitoinsccreditodaest l
 USING tceinsccreditodaest h, tribdebitoparcelareceita tdpr
 WHERE l.idtceinsccreditodaest = h.idtceinsccreditodaest
   AND tdpr.iddebitoparcelareceita = l.iddebitoparcelareceita
   AND tdpr.entidade = :entidade
   AND h.dtestorno BETWEEN :dataInicial AND :dataFinal;

DELETE FROM tceinsccreditodaest h
 WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal
   AND NOT EXISTS (SELECT 1 FROM tcedebitoinsccreditodaest l WHERE l.idtceinsccreditodaest = h.idtceinsccreditodaest);

DELETE FROM tcecancelamentodeducaocreditodaest l
 USING tcededucaocreditodaest h, tribdebitoparcelareceita tdpr
 WHERE l.idtcededucaocreditodaest = h.idtcededucaocreditodaest
   AND tdpr.iddebitoparcelareceita = l.iddebitoparcelareceita
   AND tdpr.entidade = :entidade
   AND h.dtestorno BETWEEN :dataInicial AND :dataFinal;

DELETE FROM tcepagamentodeducaocreditodaest l
 USING tcededucaocreditodaest h, tribdebitoparcelareceita tdpr
 WHERE l.idtcededucaocreditodaest = h.idtcededucaocreditodaest
   AND tdpr.iddebitoparcelareceita = l.iddebitoparcelareceita
   AND tdpr.entidade = :entidade
   AND h.dtestorno BETWEEN :dataInicial AND :dataFinal;

DELETE FROM tcecreditodeducaocreditodaest l
 USING tcededucaocreditodaest h, tribdebitoparcelareceita tdpr
 WHERE l.idtcededucaocreditodaest = h.idtcededucaocreditodaest
   AND tdpr.iddebitoparcelareceita = l.iddebitoparcelareceita
   AND tdpr.entidade = :entidade
   AND h.dtestorno BETWEEN :dataInicial AND :dataFinal;

DELETE FROM tcededucaocreditodaest h
 WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal
   AND NOT EXISTS (SELECT 1 FROM tcecancelamentodeducaocreditodaest l WHERE l.idtcededucaocreditodaest = h.idtcededucaocreditodaest)
   AND NOT EXISTS (SELECT 1 FROM tcepagamentodeducaocreditodaest l WHERE l.idtcededucaocreditodaest = h.idtcededucaocreditodaest)
   AND NOT EXISTS (SELECT 1 FROM tcecreditodeducaocreditodaest l WHERE l.idtcededucaocreditodaest = h.idtcededucaocreditodaest);

DELETE FROM tcepagamentoatualizamonecreddaest l
 USING tceatualizamonecreddaest h, tribdebitoparcelareceita tdpr
 WHERE l.idtceatualizamonecreddaest = h.idtceatualizamonecreddaest
   AND tdpr.iddebitoparcelareceita = l.iddebitoparcelareceita
   AND tdpr.entidade = :entidade
   AND h.dtestorno BETWEEN :dataInicial AND :dataFinal;

DELETE FROM tcecreditoatualizamonecreddaest l
 USING tceatualizamonecreddaest h, tribdebitoparcelareceita tdpr
 WHERE l.idtceatualizamonecreddaest = h.idtceatualizamonecreddaest
   AND tdpr.iddebitoparcelareceita = l.iddebitoparcelareceita
   AND tdpr.entidade = :entidade
   AND h.dtestorno BETWEEN :dataInicial AND :dataFinal;

DELETE FROM tceparcelamentoatualizamonecreddaest l
 USING tceatualizamonecreddaest h, tribdebitoparcelareceita tdpr
 WHERE l.idtceatualizamonecreddaest = h.idtceatualizamonecreddaest
   AND tdpr.iddebitoparcelareceita = l.iddebitoparcelareceita
   AND tdpr.entidade = :entidade
   AND h.dtestorno BETWEEN :dataInicial AND :dataFinal;

DELETE FROM tceatualizamonecreddaest h
 WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal
   AND NOT EXISTS (SELECT 1 FROM tcepagamentoatualizamonecreddaest l WHERE l.idtceatualizamonecreddaest = h.idtceatualizamonecreddaest)
   AND NOT EXISTS (SELECT 1 FROM tcecreditoatualizamonecreddaest l WHERE l.idtceatualizamonecreddaest = h.idtceatualizamonecreddaest)
   AND NOT EXISTS (SELECT 1 FROM tceparcelamentoatualizamonecreddaest l WHERE l.idtceatualizamonecreddaest = h.idtceatualizamonecreddaest);

DELETE FROM tcepagamentoarrtipocreditoest l
 USING tcearrecadacaotipocreditoest h, tribdebitoparcelareceita tdpr
 WHERE l.idtcearrtipocreditoest = h.idtcearrtipocreditoest
   AND tdpr.iddebitoparcelareceita = l.iddebitoparcelareceita
   AND tdpr.entidade = :entidade
   AND h.dtestorno BETWEEN :dataInicial AND :dataFinal;

DELETE FROM tcecreditoarrtipocreditoest l
 USING tcearrecadacaotipocreditoest h, tribdebitoparcelareceita tdpr
 WHERE l.idtcearrtipocreditoest = h.idtcearrtipocreditoest
   AND tdpr.iddebitoparcelareceita = l.iddebitoparcelareceita
   AND tdpr.entidade = :entidade
   AND h.dtestorno BETWEEN :dataInicial AND :dataFinal;

DELETE FROM tcearrecadacaotipocreditoest h
 WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal
   AND NOT EXISTS (SELECT 1 FROM tcepagamentoarrtipocreditoest l WHERE l.idtcearrtipocreditoest = h.idtcearrtipocreditoest)
   AND NOT EXISTS (SELECT 1 FROM tcecreditoarrtipocreditoest l WHERE l.idtcearrtipocreditoest = h.idtcearrtipocreditoest);

DELETE FROM tcepagamentoarrtipocredito l
 USING tcearrecadacaotipocredito h, tribdebitoparcelareceita tdpr
 WHERE l.idtcearrtipocredito = h.idtcearrtipocredito
   AND tdpr.iddebitoparcelareceita = l.iddebitoparcelareceita
   AND tdpr.entidade = :entidade
   AND h.nrano * 100 + h.nrmes BETWEEN CAST(EXTRACT(YEAR FROM CAST(:dataInicial AS DATE)) * 100 + EXTRACT(MONTH FROM CAST(:dataInicial AS DATE)) AS BIGINT) AND CAST(EXTRACT(YEAR FROM CAST(:dataFinal AS DATE)) * 100 + EXTRACT(MONTH FROM CAST(:dataFinal AS DATE)) AS BIGINT);

DELETE FROM tcearrecadacaotipocredito h
 WHERE h.nrano * 100 + h.nrmes BETWEEN CAST(EXTRACT(YEAR FROM CAST(:dataInicial AS DATE)) * 100 + EXTRACT(MONTH FROM CAST(:dataInicial AS DATE)) AS BIGINT) AND CAST(EXTRACT(YEAR FROM CAST(:dataFinal AS DATE)) * 100 + EXTRACT(MONTH FROM CAST(:dataFinal AS DATE)) AS BIGINT)
   AND NOT EXISTS (SELECT 1 FROM tcepagamentoarrtipocredito l WHERE l.idtcearrtipocredito = h.idtcearrtipocredito);

DELETE FROM tcepagamentoatualizamonecredda l
 USING tceatualizamonecredda h, tribdebitoparcelareceita tdpr
 WHERE l.idtceatualizamonecredda = h.idtceatualizamonecredda
   AND tdpr.iddebitoparcelareceita = l.iddebitoparcelareceita
   AND tdpr.entidade = :entidade
   AND h.dtatualizacao BETWEEN :dataInicial AND :dataFinal;

DELETE FROM tcecreditoatualizamonecredda l
 USING tceatualizamonecredda h, tribdebitoparcelareceita tdpr
 WHERE l.idtceatualizamonecredda = h.idtceatualizamonecredda
   AND tdpr.iddebitoparcelareceita = l.iddebitoparcelareceita
   AND tdpr.entidade = :entidade
   AND h.dtatualizacao BETWEEN :dataInicial AND :dataFinal;

DELETE FROM tceparcelamentoatualizamonecredda l
 USING tceatualizamonecredda h, tribdebitoparcelareceita tdpr
 WHERE l.idtceatualizamonecredda = h.idtceatualizamonecredda
   AND tdpr.iddebitoparcelareceita = l.iddebitoparcelareceita
   AND tdpr.entidade = :entidade
   AND h.dtatualizacao BETWEEN :dataInicial AND :dataFinal;

DELETE FROM tceatualizamonecredda h
 WHERE h.dtatualizacao BETWEEN :dataInicial AND :dataFinal
   AND NOT EXISTS (SELECT 1 FROM tcepagamentoatualizamonecredda l WHERE l.idtceatualizamonecredda = h.idtceatualizamonecredda)
   AND NOT EXISTS (SELECT 1 FROM tcecreditoatualizamonecredda l WHERE l.idtceatualizamonecredda = h.idtceatualizamonecredda)
   AND NOT EXISTS (SELECT 1 FROM tceparcelamentoatualizamonecredda l WHERE l.idtceatualizamonecredda = h.idtceatualizamonecredda);

DELETE FROM tcecancelamentodeducaocreditoda l
 USING tcededucaocreditoda h, tribdebitoparcelareceita tdpr
 WHERE l.idtcededucaocreditoda = h.idtcededucaocreditoda
   AND tdpr.iddebitoparcelareceita = l.iddebitoparcelareceita
   AND tdpr.entidade = :entidade
   AND h.dtdeducao BETWEEN :dataInicial AND :dataFinal;

DELETE FROM tcepagamentodeducaocreditoda l
 USING tcededucaocreditoda h, tribdebitoparcelareceita tdpr
 WHERE l.idtcededucaocreditoda = h.idtcededucaocreditoda
   AND tdpr.iddebitoparcelareceita = l.iddebitoparcelareceita
   AND tdpr.entidade = :entidade
   AND h.dtdeducao BETWEEN :dataInicial AND :dataFinal;

DELETE FROM tcecreditodeducaocreditoda l
 USING tcededucaocreditoda h, tribdebitoparcelareceita tdpr
 WHERE l.idtcededucaocreditoda = h.idtcededucaocreditoda
   AND tdpr.iddebitoparcelareceita = l.iddebitoparcelareceita
   AND tdpr.entidade = :entidade
   AND h.dtdeducao BETWEEN :dataInicial AND :dataFinal;

DELETE FROM tcededucaocreditoda h
 WHERE h.dtdeducao BETWEEN :dataInicial AND :dataFinal
   AND NOT EXISTS (SELECT 1 FROM tcecancelamentodeducaocreditoda l WHERE l.idtcededucaocreditoda = h.idtcededucaocreditoda)
   AND NOT EXISTS (SELECT 1 FROM tcepagamentodeducaocreditoda l WHERE l.idtcededucaocreditoda = h.idtcededucaocreditoda)
   AND NOT EXISTS (SELECT 1 FROM tcecreditodeducaocreditoda l WHERE l.idtcededucaocreditoda = h.idtcededucaocreditoda);

DELETE FROM tcedebitoinsccreditoda l
 USING tceinsccreditoda h, tribdebitoparcelareceita tdpr
 WHERE l.idtceinsccreditoda = h.idtceinsccreditoda
   AND tdpr.iddebitoparcelareceita = l.iddebitoparcelareceitaorigem
   AND tdpr.entidade = :entidade
   AND h.dtinscricao BETWEEN :dataInicial AND :dataFinal AND h.idtipooperacaocredito = 1;

DELETE FROM tceinsccreditoda h
 WHERE h.dtinscricao BETWEEN :dataInicial AND :dataFinal AND h.idtipooperacaocredito = 1
   AND NOT EXISTS (SELECT 1 FROM tcedebitoinsccreditoda l WHERE l.idtceinsccreditoda = h.idtceinsccreditoda);

DELETE FROM tcepagamentoatualizamonecred l
 USING tceatualizamonecred h, tribdebitoparcelareceita tdpr
 WHERE l.idtceatualizamonecred = h.idtceatualizamonecred
   AND tdpr.iddebitoparcelareceita = l.iddebitoparcelareceita
   AND tdpr.entidade = :entidade
   AND h.dtatualizacao BETWEEN :dataInicial AND :dataFinal;

DELETE FROM tcecreditoatualizamonecred l
 USING tceatualizamonecred h, tribdebitoparcelareceita tdpr
 WHERE l.idtceatualizamonecred = h.idtceatualizamonecred
   AND tdpr.iddebitoparcelareceita = l.iddebitoparcelareceita
   AND tdpr.entidade = :entidade
   AND h.dtatualizacao BETWEEN :dataInicial AND :dataFinal;

DELETE FROM tceparcelamentoatualizamonecred l
 USING tceatualizamonecred h, tribdebitoparcelareceita tdpr
 WHERE l.idtceatualizamonecred = h.idtceatualizamonecred
   AND tdpr.iddebitoparcelareceita = l.iddebitoparcelareceita
   AND tdpr.entidade = :entidade
   AND h.dtatualizacao BETWEEN :dataInicial AND :dataFinal;

DELETE FROM tceatualizamonecred h
 WHERE h.dtatualizacao BETWEEN :dataInicial AND :dataFinal
   AND NOT EXISTS (SELECT 1 FROM tcepagamentoatualizamonecred l WHERE l.idtceatualizamonecred = h.idtceatualizamonecred)
   AND NOT EXISTS (SELECT 1 FROM tcecreditoatualizamonecred l WHERE l.idtceatualizamonecred = h.idtceatualizamonecred)
   AND NOT EXISTS (SELECT 1 FROM tceparcelamentoatualizamonecred l WHERE l.idtceatualizamonecred = h.idtceatualizamonecred);

DELETE FROM tcecancelamentodeducaocredito l
 USING tcededucaocredito h, tribdebitoparcelareceita tdpr
 WHERE l.idtcededucaocredito = h.idtcededucaocredito
   AND tdpr.iddebitoparcelareceita = l.iddebitoparcelareceita
   AND tdpr.entidade = :entidade
   AND h.dtdeducao BETWEEN :dataInicial AND :dataFinal;

DELETE FROM tcepagamentodeducaocredito l
 USING tcededucaocredito h, tribdebitoparcelareceita tdpr
 WHERE l.idtcededucaocredito = h.idtcededucaocredito
   AND tdpr.iddebitoparcelareceita = l.iddebitoparcelareceita
   AND tdpr.entidade = :entidade
   AND h.dtdeducao BETWEEN :dataInicial AND :dataFinal;

DELETE FROM tcededucaocredito h
 WHERE h.dtdeducao BETWEEN :dataInicial AND :dataFinal
   AND NOT EXISTS (SELECT 1 FROM tcecancelamentodeducaocredito l WHERE l.idtcededucaocredito = h.idtcededucaocredito)
   AND NOT EXISTS (SELECT 1 FROM tcepagamentodeducaocredito l WHERE l.idtcededucaocredito = h.idtcededucaocredito);

DELETE FROM tcedebitolanccredito l
 USING tcelanccredito h, tribdebitoparcelareceita tdpr
 WHERE l.idtcelanccredito = h.idtcelanccredito
   AND tdpr.iddebitoparcelareceita = l.iddebitoparcelareceita
   AND tdpr.entidade = :entidade
   AND h.dtlancamento BETWEEN :dataInicial AND :dataFinal AND h.idtipooperacaocredito = 1;

DELETE FROM tcelanccredito h
 WHERE h.dtlancamento BETWEEN :dataInicial AND :dataFinal AND h.idtipooperacaocredito = 1
   AND NOT EXISTS (SELECT 1 FROM tcedebitolanccredito l WHERE l.idtcelanccredito = h.idtcelanccredito);
