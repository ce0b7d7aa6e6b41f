-- Cancelled credit refunds of the day, per tributo: they give back what the refund took.
SELECT X.TRIBUTO AS tributo,
       SUM(X.VALORPRINCIPAL) AS valorPrincipal,
       SUM(X.VALORJUROS) AS valorJuros,
       SUM(X.VALORMULTA) AS valorMulta,
       SUM(X.VALORCORRECAO) AS valorCorrecao,
       SUM(X.VALORDESCONTO) AS valorDesconto,
       SUM(X.VALORPRINCIPAL + X.VALORJUROS + X.VALORMULTA + X.VALORCORRECAO - X.VALORDESCONTO) AS valorLiquido
  FROM (
        SELECT dc.entidade,
               tdpr.receita AS tributo,
               dc.data AS datalancamento,
               COALESCE(dcd.valordevolvido, 0) AS valorprincipal,
               0 AS valorjuros,
               0 AS valormulta,
               0 AS valorcorrecao,
               0 AS valordesconto
          FROM tribdevolucaocredito dc
          JOIN tribdevolucaocreditodebito dcd
            ON dcd.iddevolucaocredito = dc.iddevolucaocredito
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = dcd.iddebitoparcelareceita
         WHERE dc.situacao = 'C'
       ) X
 WHERE X.DATALANCAMENTO = :dataLancamento %s
 GROUP BY X.TRIBUTO
